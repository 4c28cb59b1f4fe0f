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

    @JvmStatic
    fun isDefaultPage() = has(16)

    @JvmStatic
    fun isPaperRestorePage() = has(32)

    @JvmStatic
    fun isUnbrokenFormulaMode() = has(64)

    @JvmStatic
    fun isExcelPage() = has(128)

    @JvmStatic
    fun isExtractionPage() = has(512)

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
