/*
 * Keeps a Lottie pulse animation looping over its later frames: after the first full pass, each
 * repeat sets the minimum frame to 15, so later loops start there.
 */
package com.oplus.scanner.unit.translate.engine.panel

import android.animation.Animator
import com.airbnb.lottie.LottieAnimationView

internal class PulseLoopListener(private val view: LottieAnimationView) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
        view.setMinFrame(15)
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
