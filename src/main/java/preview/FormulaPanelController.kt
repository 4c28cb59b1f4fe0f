package preview

import frame.FrameData

/**
 * A document page or screen that follows the camera preview through PreviewListenerRegistry: the
 * preview's progress, dimming, offset and selection, and each frame while it is active. Every
 * member has a default, so a page takes only what it needs.
 */
interface FormulaPanelController {
    val isActive: Boolean
        get() = false

    fun setProgress(progress: Float) {}

    fun setDimmed(dimmed: Boolean) {}

    fun setOffset(xOffsetPx: Float, yOffsetPx: Float) {}

    fun setSelected(selected: Boolean) {}

    /** Returns true when the page used the frame. */
    fun postDetectResult(frame: FrameData): Boolean = false
}
