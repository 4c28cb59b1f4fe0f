/*
 * Wraps a lambda as an Animator listener that reacts only when the animation ends, passing the
 * animator to it.
 */
package com.oplus.scanner.screentrans.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class EndCallbackListener(private val onEnd: (Animator) -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        onEnd(animator)
    }
}
