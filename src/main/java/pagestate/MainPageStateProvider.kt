package pagestate

/** What the document pages ask the camera home about its tabs; the host hands one in. */
interface MainPageStateProvider {
    fun getPositions(): List<Int>?
    /** The home's chosen tab bit, 0 when none. */
    fun getCurrentPosition(): Int
    fun notifyPosition(position: Int)
    fun isDocumentMode(): Boolean
    fun isCameraOpened(): Boolean
    fun isPanelShown(): Boolean
    fun isSwitching(): Boolean
}
