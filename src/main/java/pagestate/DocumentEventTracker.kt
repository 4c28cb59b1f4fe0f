package pagestate

/**
 * The document pages' view of the camera home's tabs. Positions are the tab bits (16 document,
 * 32 paper restore, 64 formula, 128 excel, 512 smart extraction); a page reports itself by its bit
 * when it is shown. Until the host sets a provider, nothing is reported and no tab is enabled.
 */
object DocumentEventTracker {
    private var provider: MainPageStateProvider? = null

    @JvmStatic
    fun setMainPageStateProvider(stateProvider: MainPageStateProvider) {
        provider = stateProvider
    }

    /** The tab bits the home was started with; empty when it was not limited to some tabs. */
    @JvmStatic
    fun featureFlags(): Set<Int> = provider?.getPositions()?.toSet() ?: emptySet()

    private fun has(bit: Int) = featureFlags().contains(bit)

    private val SUB_PAGES = setOf(16, 32, 128, 512)

    /**
     * Whether the Document tab opens on the sub-page of this bit: the home's chosen tab (set by the
     * entrance, such as EXCEL_SCANNER's 128, then by each page shown) when it is a sub-page's bit,
     * else whether the entrance allows that sub-page.
     */
    private fun opensOn(bit: Int) =
        (provider?.getCurrentPosition() ?: 0).let { if (it in SUB_PAGES) it == bit else has(bit) }

    @JvmStatic
    fun isDefaultPage() = opensOn(16)

    @JvmStatic
    fun isPaperRestorePage() = opensOn(32)

    @JvmStatic
    fun isUnbrokenFormulaMode() = has(64)

    @JvmStatic
    fun isExcelPage() = opensOn(128)

    @JvmStatic
    fun isExtractionPage() = opensOn(512)

    @JvmStatic
    fun isAiDetectMode() = has(512)

    @JvmStatic
    fun track(position: Int) {
        provider?.notifyPosition(position)
    }

    @JvmStatic
    fun trackEvent(position: Int) = track(position)

    @JvmStatic
    fun trackPageType(position: Int) = track(position)

    @JvmStatic
    fun reportPage(position: Int) = track(position)
}
