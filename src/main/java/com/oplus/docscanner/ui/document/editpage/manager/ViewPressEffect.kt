/*
 * Adds press feedback to a view through a touch listener. On down it marks the helper pressed,
 * swaps to the pressed background and runs onPress. On up or cancel it reverses both and runs
 * onRelease.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import feedback.FeedbackHelper

@SuppressLint("ClickableViewAccessibility")
fun View.setPressEffect(
    pressStyle: Int,
    normalBg: Int? = null,
    pressedBg: Int? = null,
    consumeTouch: Boolean = false,
    onPress: (() -> Unit)? = null,
    onRelease: (() -> Unit)? = null
) {
    normalBg?.let { this.setBackgroundResource(it) }
    val feedbackHelper = FeedbackHelper(this, pressStyle)

    // This replaces any earlier touch listener. Returning false lets the view's own click handling
    // still receive the event.
    setOnTouchListener { _, event: MotionEvent? ->
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                feedbackHelper.setPressed(true)
                pressedBg?.let { this.setBackgroundResource(it) }
                onPress?.invoke()
                consumeTouch
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                feedbackHelper.setPressed(false)
                normalBg?.let { this.setBackgroundResource(it) }
                onRelease?.invoke()
                consumeTouch
            }
            else -> consumeTouch
        }
    }
}
