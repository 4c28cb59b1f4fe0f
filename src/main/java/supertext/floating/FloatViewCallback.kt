package supertext.floating

/**
 * Told when the floating text panel starts to show or hide (its controls take over the screen)
 * and when it has finished showing or hiding.
 */
interface FloatViewCallback {
    fun onFloatViewControlsChanged(show: Boolean)

    fun onFloatViewVisibilityChanged(visible: Boolean)
}
