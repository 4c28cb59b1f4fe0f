/*
 * Turns a Runnable into an animator listener that runs it whenever an animation ends.
 */
package com.oplus.supertext.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class AnimationEndRunner(private val runnable: Runnable): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        runnable.run()
    }
}
