/*
 * Controls where an ExtractionIconView sits inside a FrameLayout parent and holds the extraction
 * callback and listener registered for it. setMargins writes gravity and margins into the icon's
 * current layout params and posts them to the parent through applyLayoutParams. It records them as
 * defaultParams even when the icon has no FrameLayout parent and nothing is applied.
 */
package supertext.floating

import android.widget.FrameLayout
import app.supertext.SuperTextHost
import com.oplus.supertext.core.view.ExtractionIconView

class ExtractionIconController(val iconView: ExtractionIconView, private val viewController: SuperTextHost) {

    var extractionCallback: ExtractionCallback? = null
        private set
    var extractionListener: ExtractionListener? = null
        private set

    data class DefaultParams(
        val gravity: Int,
        val leftMargin: Int,
        val topMargin: Int,
        val rightMargin: Int,
        val bottomMargin: Int,
    )

    var defaultParams: DefaultParams? = null
        private set

    var isEnabled: Boolean = true
        private set

    /**
     * Null when the icon is detached or its parent is not a FrameLayout; otherwise it is the
     * icon's own params object cast, not a copy, so setMargins edits it in place.
     */
    val iconLayoutParams: FrameLayout.LayoutParams?
        get() = iconView.parent?.let { parent ->
            if (parent is FrameLayout) {
                iconView.layoutParams as FrameLayout.LayoutParams
            } else {
                null
            }
        }

    fun setMargins(gravity: Int, leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        iconLayoutParams?.apply {
            this.gravity = gravity
            this.leftMargin = leftMargin
            this.topMargin = topMargin
            this.rightMargin = rightMargin
            this.bottomMargin = bottomMargin
            applyLayoutParams(this)
        }
        defaultParams = DefaultParams(gravity, leftMargin, topMargin, rightMargin, bottomMargin)
    }

    fun registerExtractionCallback(callback: ExtractionCallback) {
        this.extractionCallback = callback
    }

    fun registerExtractionListener(listener: ExtractionListener) {
        this.extractionListener = listener
    }

    /**
     * The update is posted, so it runs later on the parent's UI thread rather than during this
     * call.
     */
    fun applyLayoutParams(layoutParams: FrameLayout.LayoutParams) {
        val parent = iconView.parent
        if (parent != null && parent is FrameLayout) {
            parent.post {
                // The icon may have been detached before the posted update runs
                if (iconView.parent != null) {
                    parent.updateViewLayout(iconView, layoutParams)
                }
            }
        }
    }
}
