package com.oplus.scanner.common.utils

import android.view.View

/**
 * Shows or hides a view, fading it when asked; a hidden view ends GONE.
 */
object ViewVisibilityUtils {

    private const val FADE_DURATION = 200L

    @JvmStatic
    fun animateVisibility(view: View, visible: Boolean, animated: Boolean) {
        view.animate().cancel()
        if (!animated) {
            view.alpha = 1f
            view.visibility = if (visible) View.VISIBLE else View.GONE
            return
        }
        if (visible) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(FADE_DURATION).start()
        } else {
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction {
                view.visibility = View.GONE
                view.alpha = 1f
            }.start()
        }
    }
}
