package supertext.floating

/**
 * Told when the extraction icon is shown over the preview (text is being tracked) or hidden.
 */
interface ExtractionListener {
    fun onExtractionStateChanged(opened: Boolean)
}
