/*
 * Animator listener for a TextView: on start it hides the view and raises it to a
 * dimension-resource elevation. On end it resets the host preview, drops the elevation to zero and
 * sets the host's shutter flag to ready.
 */
package com.oplus.scanner.ui.document.mainpage.common

import android.animation.Animator
import android.widget.TextView

import res.DimenRes

internal class ElevateAnimatorListener (
    private val view: TextView,
    private val host: CommonDocumentMainPageFragment
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // Alpha stays zero afterwards, because this listener never restores it.
        view.alpha = 0.0f
        view.elevation = host.resources.getDimension(DimenRes.elevation)
    }

    override fun onAnimationEnd(animation: Animator) {
        host.resetPreview()
        view.elevation = 0.0f
        host.isShutterReady = true
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }
}
