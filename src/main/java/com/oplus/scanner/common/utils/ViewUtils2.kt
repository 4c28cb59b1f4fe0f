package com.oplus.scanner.common.utils

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator

/**
 * Apply alpha animation to the view
 *
 * @param alpha Alpha value
 */
fun View.animateAlphaTo(alpha: Float) {
    // Starts from the current alpha and runs linearly for 200 ms.
    ValueAnimator.ofFloat(this.alpha, alpha).apply {
        addUpdateListener { this@animateAlphaTo.alpha = it.animatedValue as Float }
        duration = 200
        interpolator = LinearInterpolator()
        start()
    }
}

fun View.animateDimmed(dimmed: Boolean) {
    // True maps to full alpha 1f and false to 0.3f, the same as setDimmed and getDimAlpha.
    animateAlphaTo(if (dimmed) 1f else 0.3f)
}

fun View.setDimmed(dimmed: Boolean) {
    alpha = if (dimmed) 1f else 0.3f
}

fun View.getDimAlpha(dimmed: Boolean) = if (dimmed) 1f else 0.3f

fun View.setGestureExclusionRect(rect: Rect) {
    val mutableListOf = mutableListOf<Rect>()
    mutableListOf.add(rect)
    AppLog.logError("ViewUtils",
        "interceptTouchEventHighest width=${measuredWidth} height=${measuredHeight}")
    // This replaces any earlier exclusion rects with this single rect.
    systemGestureExclusionRects = mutableListOf
}

fun View.clearGestureExclusion() {
    // Nothing is done while the view is detached.
    if (isAttachedToWindow) {
        // A single zero-size rect leaves no area excluded.
        systemGestureExclusionRects = mutableListOf<Rect>().apply { add(Rect(0, 0, 0, 0)) }
        systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}

fun View.setVisibleWithFade(visible: Boolean, fade: Boolean = false) {
    if (fade) {
        AlphaAnimation(if (visible) 0f else 1f, if (visible) 1f else 0f).apply {
            duration = 300
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // The view is made visible at the start of both directions, so a fade-out is
                    // seen. It becomes GONE only at the end of a fade-out.
                    this@setVisibleWithFade.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation?) {
                    if (!visible) {
                        this@setVisibleWithFade.visibility = View.GONE
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            this@setVisibleWithFade.startAnimation(this)
        }
    } else {
        visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/**
 * Clips [view] to a rounded rectangle of [radius] pixels the size of [sizeView]; 0 keeps square
 * corners.
 */
fun initRoundRectCorner(radius: Int, view: View, sizeView: View) {
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            outline.setRoundRect(0, 0, sizeView.width, sizeView.height, radius.toFloat())
        }
    }
    view.clipToOutline = true
}

/**
 * Runs [start] for [intent]; when no app takes the intent, the failure is logged, and shown as a
 * toast if [needShowToast].
 */
fun startActivitySafely(context: Context, needShowToast: Boolean, intent: Intent, start: () -> Unit) {
    try {
        start()
    } catch (e: ActivityNotFoundException) {
        AppLog.logError("ViewUtils", "startActivitySafely ${intent.data} error $e")
        if (needShowToast) {
            ToastUtil.showResToast(context, res.ids.StringIds.operationFailed)
        }
    }
}

/** Whether [activity] can still show anything: it exists and is neither finishing nor destroyed. */
fun isActivityAlive(activity: Activity?): Boolean = with(ActivityUtils) { activity.isActivityAlive() }

/** The NV21 frame as a bitmap turned upright (a quarter turn clockwise). */
fun nv21ToBitmapRotated90(context: Context, nv21: ByteArray, width: Int, height: Int): Bitmap =
    YuvBitmapConverter.nv21ToBitmapRotated90(context, nv21, width, height)

/** The view helpers above under the holder name their callers use. */
object ViewUtils2 {
    @JvmStatic
    fun setVisibleWithFade(view: View, visible: Boolean, fade: Boolean) = view.setVisibleWithFade(visible, fade)
}
