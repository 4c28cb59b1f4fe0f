/*
 * View extensions for fading. animAlphaTo runs a 200 ms linear animator from the current alpha to
 * a target, and setDimmed fades to 0.3 or 1 through it. animateVisibility either sets the
 * visibility at once or runs a 300 ms fade, using the view's tag as an in-progress marker.
 */
package com.oplus.docscanner.common.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator

/**
 * 从当前透明度动画到目标透明度值
 */
fun View.animAlphaTo(alphaValue: Float) {
    // Starting from the live alpha means a fade interrupted midway continues smoothly, for example
    // from 0.6 to 1.
    val valueAnimator = ValueAnimator.ofFloat(this.alpha, alphaValue)
    valueAnimator.addUpdateListener {
        this.alpha = it.animatedValue as Float
    }
    valueAnimator.duration = 200
    valueAnimator.interpolator = LinearInterpolator()
    valueAnimator.start()
}

/**
 * 设置view变亮或变暗
 *
 */
fun View.setDimmed(dimmed: Boolean) {
    // 0.3f 是暗的，1f是亮的
    val value = if (dimmed) 0.3f else 1f
    animAlphaTo(value)
}

/**
 * 给view添加透明动画
 * @param show 显示还是隐藏
 * @param isAnim 是否需要动画
 */
fun View.animateVisibility(
    show: Boolean,
    isAnim: Boolean
) {
    if (isAnim) {
        val tag = if (show) {
            "alpha_anim_show"
        } else {
            "alpha_anim_hide"
        }
        // A repeated call in the same direction while that fade is running returns early. This
        // also overwrites any other tag the view held.
        if (tag == this.tag) {
            return
        }
        this.tag = tag
        // Cancels a fade in the opposite direction, so a hide that is still running cannot later
        // set GONE over a show.
        this.clearAnimation()
        val anim = if (show) {
            AlphaAnimation(0F, 1F)
        } else {
            AlphaAnimation(1F, 0F)
        }
        anim.duration = 300
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationStart(animation: Animation?) {
                // VISIBLE is set when the fade-in begins, because a GONE view would not draw it.
                if (show) {
                    this@animateVisibility.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Clearing the tag lets the next call in either direction start a new fade.
                this@animateVisibility.tag = null
                if (!show) {
                    this@animateVisibility.visibility = View.GONE
                }
            }
        })
        this.startAnimation(anim)
    } else {
        this.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
