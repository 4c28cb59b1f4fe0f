/*
 * Holds animation helpers: one wires touch events on a trigger view to a pressed-state feedback
 * effect on another view, and one forces a value animator's duration scale through a hidden
 * method.
 */
package com.oplus.scanner.common.utils

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import feedback.FeedbackHelper

object AnimationUtils2 {

    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun bindFeedback(type: Int, pressView: View?, triggerView: View?) {
        // One helper is made per bind and drives the feedback on pressView while triggerView is
        // touched.
        val feedbackHelper = FeedbackHelper(pressView, type)
        // Replaces any touch listener already set on triggerView.
        triggerView?.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    //touch down code
                    feedbackHelper.setPressed(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    //touch up code
                    feedbackHelper.setPressed(false)
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click and press
            // handling still runs.
            false
        }
    }

    /**
     * Override the animator's duration scale through reflection.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    @JvmStatic
    fun setDurationScale(animator: ValueAnimator, scale: Float = 1f) {
        kotlin.runCatching {
            // Looked up by reflection on each call; if the hidden method is missing or blocked, a
            // warning is logged and the animator keeps its normal scale.
            val method = ValueAnimator::class.java.getDeclaredMethod("overrideDurationScale", Float::class.javaPrimitiveType)
            method.isAccessible = true
            method.invoke(animator, scale)
        }.onFailure {
            AppLog.logWarn("AnimationUtils", "Failed to call overrideDurationScale: ${it.message}")
        }
    }
}
