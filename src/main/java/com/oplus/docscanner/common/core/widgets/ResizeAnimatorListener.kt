/*
 * Passes a resize animation's start and end to an optional ResizeCallback. When the animation
 * ends, it stores the view's currentScale as settledScale.
 */
package com.oplus.docscanner.common.core.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class ResizeAnimatorListener(
    private val callback: ScannerScaleImageView.ResizeCallback?,
    private val view: ScannerScaleImageView
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        callback?.onResizeEnd()
        // The next pinch checks its lower limit against this settled scale.
        view.settledScale = view.currentScale
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        callback?.onResizeStart()
    }
}
