/*
 * Thin wrapper that passes a maximum preview size and a visibility-change callback to a
 * SuperTextTrackerPanelView.
 */
package supertext.floating

import com.oplus.supertext.view.SuperTextTrackerPanelView

class TrackerPanelController(private val trackerPanel: SuperTextTrackerPanelView) {

    fun resizePanel(width: Int, height: Int) {
        trackerPanel.setMaxPreviewSize(width, height)
    }

    fun setVisibilityCallback(callback: FloatViewCallback) {
        trackerPanel.setOnFloatViewVisibilityChangeCallback(callback)
    }
}
