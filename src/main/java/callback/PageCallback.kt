package callback

/**
 * What a running export asks of the editor: whether a page is still the selected one, and the
 * export's progress (the optional fields name a cancelable step, its duration, start time and type).
 */
interface PageCallback {
    fun isPageSelected(childPos: Int): Boolean

    fun updateProgress(progress: Int, cancelable: Boolean?, duration: Int?, timestamp: Long?, type: Int?)
}
