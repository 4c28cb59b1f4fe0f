package supertext.floating

/**
 * Told when the user taps the extraction icon (selected: the preview panel opens, else it closes)
 * and when an extraction ends without a result.
 */
interface ExtractionCallback {
    fun onIconClick(isSelected: Boolean)

    fun onIconDismiss()
}
