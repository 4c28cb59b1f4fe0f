/*
 * Shows touches on one view as pressed-state feedback on another view. A FeedbackHelper built for
 * the reference view is set pressed by DOWN events and released by UP or CANCEL events that arrive
 * at the bound view.
 */
package com.oplus.docscanner.common.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import feedback.FeedbackHelper

object TouchFeedbackUtils {

    /**
     * 可以将点击反馈绑定到其它View上面去实现点击反馈的效果.
     * @param feedbackType 反馈类型
     * @param viewForFeedback 参考 View
     * @param bindFeedbackView 绑定的 View
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun bindTouchFeedback(feedbackType: Int, viewForFeedback: View?, bindFeedbackView: View?) {
        val feedbackHelper = FeedbackHelper(viewForFeedback, feedbackType)
        // A null bound view gets no listener, and any touch listener set on it earlier is
        // replaced.
        bindFeedbackView?.setOnTouchListener { v, event ->
            onTouchFeedback(feedbackHelper, v, event)
        }
    }

    /**
     * @param view event 是从哪个 View 回传的事件
     * @param event 当前事件
     */
    private fun onTouchFeedback(feedbackHelper: FeedbackHelper, view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                feedbackHelper.setPressed(true)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                feedbackHelper.setPressed(false)
            }
        }
        // Returning false leaves the event unconsumed, so the bound view still handles its own
        // clicks.
        return false
    }
}
