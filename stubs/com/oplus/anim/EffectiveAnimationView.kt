// Stand-in for com.oplus.anim.EffectiveAnimationView, which is the Lottie animation view under another name:
// Lottie's LottieAnimationView, with the short member names that the callers use.
package com.oplus.anim

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

open class EffectiveAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LottieAnimationView(context, attrs) {

    /** Plays the animation. */
    fun r() = playAnimation()
    fun s() = playAnimation()
    fun t() = playAnimation()
    fun u() = playAnimation()

    /** Stops the animation. */
    fun q() = cancelAnimation()
    fun k() = cancelAnimation()

    /** Adds an animator listener. */
    fun g(listener: Animator.AnimatorListener) = addAnimatorListener(listener)

    /** Removes every animator listener. */
    fun v() = removeAllAnimatorListeners()
}
