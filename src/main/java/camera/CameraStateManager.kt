package camera

/**
 * The camera home's feature state: the tabs an entrance allows and the tab it opens on, as feature
 * bits (1 Object, 2 QR, 4 Text, 8 Translate, 16 Document, 32 Paper restore, 64 Formula,
 * 128 Excel, 0x100 Card). CameraIntentFilter sets it from the starting intent, the tab pages set it
 * when they are shown, and the home maps it to its page ids.
 */
object CameraStateManager {

    private val tabs = ArrayList<Int>()

    @Volatile
    private var currentTab = 0

    /** Forgets the previous entrance: every tab allowed again, no tab chosen. */
    fun reset() {
        synchronized(tabs) { tabs.clear() }
        currentTab = 0
    }

    fun addTab(tab: Int) {
        synchronized(tabs) { if (!tabs.contains(tab)) tabs.add(tab) }
    }

    /** The tabs the entrance allows; empty means no restriction. */
    fun supportedModes(): List<Int> = synchronized(tabs) { ArrayList(tabs) }

    fun setCurrentTab(tab: Int) {
        currentTab = tab
    }

    /** Set by a system entrance before it opens a page outside the home, with the feature bit it asks for. */
    fun setEntranceMode(mode: Int) {
        currentTab = mode
    }

    fun currentFeature(): Int = currentTab

    /** Set by a tab page when it is shown, with its feature bit. */
    fun setState(state: Int) {
        currentTab = state
    }

    /** True when the chosen tab is the first one the entrance allows, or when nothing is restricted. */
    fun isFirstModeSelected(): Boolean = supportedModes().let { it.isEmpty() || it[0] == currentTab }

    /** True while the Object tab (bit 1) is the chosen tab. */
    fun isObjectMode(): Boolean = currentTab == 1

    /** Whether the entrance allows code (QR, bit 2) results; no restriction allows every tab. */
    fun isQrEnabled(): Boolean = supportedModes().let { it.isEmpty() || it.contains(2) }

    /** Whether the entrance allows object (bit 1) results; no restriction allows every tab. */
    fun isObjectEnabled(): Boolean = supportedModes().let { it.isEmpty() || it.contains(1) }

    /** True once a tab page has been shown and set its state, so its frames belong to a chosen tab. */
    fun isReady(): Boolean = currentTab != 0

    /** The chosen tab, kept in the home's saved state as "save_action". */
    fun getSaveAction(): Int = currentTab

    fun setSaveAction(saveAction: Int) {
        currentTab = saveAction
    }

    fun isCertificateMode(): Boolean = currentTab == 1

    fun isCameraMode(): Boolean = currentTab == 2

    fun isCaptureMode(): Boolean = currentTab == 4

    fun isTranslateMode(): Boolean = currentTab == 8

    fun isPhotoMode(): Boolean = currentTab == 16

    fun isFilterMode(): Boolean = currentTab == 32

    fun isDocumentMode(): Boolean = currentTab == 64

    fun isScanMode(): Boolean = currentTab == 128

    fun isTextMode(): Boolean = currentTab == 0x100

    /** Whether the home's camera preview is open, and whether a result panel covers it. */
    @Volatile
    var cameraOpened = false

    @Volatile
    var panelShown = false

    fun isCameraOpened(): Boolean = cameraOpened

    fun isPanelShown(): Boolean = panelShown
}
