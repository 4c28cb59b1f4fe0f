package detect

import nv21.Nv21Data

/**
 * A document camera screen while it is resumed: it may take preview taps and frames, and hears of
 * a new picture through onChanged. Every member has a default, so a screen takes only what it
 * needs.
 */
interface DetectTempListener : DetectTempCallback {
    override fun onChanged() {}

    fun isPreviewClickEnabled(): Boolean = false

    fun onPreviewClick() {}

    /** Returns true when the screen used the frame. */
    fun onPreviewFrame(data: Nv21Data?): Boolean = false
}
