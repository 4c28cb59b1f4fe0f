/*
 * Adapts ValueAnimator update events to a Kotlin callback, handing it each frame's animated value
 * cast to Number.
 */
package com.oplus.supertext.view

import android.animation.ValueAnimator

class AnimationUpdateListener(private val updateCallback: (Number) -> Unit) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        updateCallback((animation.animatedValue as Number))
    }

}
