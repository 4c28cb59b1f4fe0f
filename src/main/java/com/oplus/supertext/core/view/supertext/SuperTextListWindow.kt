/*
 * Replaces the immediate dismiss with a fade-out. dismiss starts animateExit, which animates a
 * value from 1 to 0 over the resource duration and calls superDismiss when it ends. A window with
 * a nonzero animationStyle, or a dismiss arriving while the fade runs, skips the fade.
 */
package com.oplus.supertext.core.view.supertext

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.AnimationUtils
import androidx.annotation.Keep
import com.garberex.appcompat.poplist.j_2
import com.oplus.supertext.ostatic.AnimRes
import com.oplus.supertext.ostatic.ThemeAttrs

/**
 * 自定义了退出动画的弹出列表窗口，dismiss 时先执行透明度渐隐动画
 */
@Keep
class SuperTextListWindow(context: Context) : j_2(context) {

    companion object {
        private const val TAG = "SuperCOUIPopupListWindow"
        /**
         * Upper bound of the drawable alpha scale that the fade value is multiplied by.
         */
        private const val MAX_ALPHA = 255
    }

    /**
     * The duration and interpolator are read once, at construction, from the AnimRes and
     * ThemeAttrs constants.
     */
    private val alphaAnimationDuration = context.resources.getInteger(AnimRes.ALPHA_ANIMATION_DURATION)
    private val alphaAnimationInterpolator =
        AnimationUtils.loadInterpolator(context, ThemeAttrs.ALPHA_ANIMATION_INTERPOLATOR)
    private var isDismissing = false

    private fun animateExit() {
        val alphaAnimation = ValueAnimator.ofFloat(1f, 0f)
        alphaAnimation.apply {
            duration = alphaAnimationDuration.toLong()
            interpolator = alphaAnimationInterpolator
            addListener(object : AnimatorListenerAdapter() {
                // isDismissing is set while the fade runs, so a dismiss() reached meanwhile
                // dismisses directly instead of starting a second fade.
                override fun onAnimationStart(animation: Animator) {
                    isDismissing = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    superDismiss()
                    isDismissing = false
                }
            })
            addUpdateListener {
                val value = it.animatedValue as Float
                // Maps the fraction onto the 0 to 255 drawable alpha range, so 0.5 gives 127.
                listView?.background?.alpha = (value * MAX_ALPHA).toInt()
                contentView?.alpha = value
            }
        }.start()
    }

    /**
     * 判断是否配置了popup动画
     * 如果为0 表示没有
     */
    private fun isCustomerAnimation(): Boolean {
        return animationStyle != 0
    }

    override fun dismiss() {
        // Either condition dismisses at once. Otherwise the real dismissal waits until the fade
        // ends.
        if (isDismissing || isCustomerAnimation()) {
            superDismiss()
        } else {
            animateExit()
        }
    }
}
