/*
 * Sends each touch gesture either to the text overlay or to the content view beneath it. On down
 * the overlay gets the first chance, and the content view takes over if the overlay refuses.
 * Later, movement past the touch slop, an up with no selection, or a second finger can cancel the
 * overlay and replay the saved down event to the content view. Every event, including the one that
 * caused the switch, is then forwarded to the current target, and the handler always reports the
 * event as consumed.
 */
package com.oplus.supertext.core.view

import android.content.Context
import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.oplus.supertext.core.utils.GeometryUtils
import com.oplus.supertext.core.view.supertext.SuperTextView

class TouchDispatcher(
    private val context: Context,
    private val swipeView: SuperTextView?,
    private val contentView: View?,
) {
    /**
     * Receives every event at the end of handleTouchEvent.
     */
    private var currentTarget: View? = null
    /**
     * Copy of the last down, kept so it can be replayed to the content view; it is recycled at the
     * next down.
     */
    private var downEvent: MotionEvent? = null
    /**
     * Set once the content view has been given a down for this gesture, so the down is not
     * replayed twice.
     */
    private var cancelSent = false
    /**
     * Selection state at down; a move only switches targets if this state is unchanged.
     */
    private var wasPressed = false

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val downPoint = PointF()
    private val currentPoint = PointF()
    /**
     * Cleared when movement first exceeds the slop, so the drag check runs at most once per
     * gesture.
     */
    private var tapCandidate = true

    fun handleTouchEvent(event: MotionEvent?): Boolean {
        if (swipeView == null || contentView == null) return true

        if (!swipeView.isRenderAvailable()) {
            contentView.onTouchEvent(event)
            return true
        }

        if (event == null) return true

        // Raw screen coordinates keep the slop distance independent of how either view is
        // translated.
        currentPoint.set(event.rawX, event.rawY)
        val now = SystemClock.uptimeMillis()

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downEvent?.recycle()
                downEvent = MotionEvent.obtain(event)
                downPoint.set(currentPoint)
                tapCandidate = true
                cancelSent = false
                wasPressed = swipeView.hasSelection()

                return if (swipeView.onTouchEvent(downEvent)) {
                    currentTarget = swipeView
                    true
                } else {
                    currentTarget = contentView
                    cancelSent = true
                    contentView.onTouchEvent(downEvent)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: with a slop of 24 and a down at (100, 100), a move to (110, 125) is
                // about 26.9 away, so the switch check runs.
                if (tapCandidate && GeometryUtils.distance(downPoint, currentPoint) > touchSlop) {
                    tapCandidate = false

                    // 不响应渲染区时
                    if (
                        currentTarget == swipeView &&
                        !swipeView.isSelectDragging() &&
                        wasPressed == swipeView.hasSelection() &&
                        !swipeView.getDoubleClickEnable()
                    ) {
                        //滑动 && 选区状态不变 && 命中view不变 -> 取消渲染区事件
                        sendCopy(swipeView,
                            MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, currentPoint.x, currentPoint.y, 0)
                        )
                        // After the overlay is cancelled, the content view gets the original down,
                        // so it starts its own gesture from the first touch point.
                        currentTarget = contentView
                        sendCopy(contentView, MotionEvent.obtain(downEvent))
                        cancelSent = true
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                //不响应渲染区 -> 取消渲染区事件
                if (!swipeView.getDoubleClickEnable() &&
                    currentTarget == swipeView &&
                    !swipeView.hasSelection()
                ) {
                    sendCopy(swipeView,
                        MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downPoint.x, downPoint.y, 0)
                    )
                    currentTarget = contentView
                    sendCopy(contentView, MotionEvent.obtain(downEvent))
                    cancelSent = true
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger makes sure the content view has seen the down; the overlay keeps
                // the gesture only if it holds a selection.
                if (!cancelSent && (currentTarget != swipeView || swipeView.hasSelection())) {
                    sendCopy(contentView, MotionEvent.obtain(downEvent))
                    cancelSent = true
                }
                // 多指手势命中渲染视图且无选区时 取消渲染视图事件 分发给内容视图
                if (currentTarget == swipeView && !swipeView.hasSelection()) {
                    sendCopy(swipeView,
                        MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downPoint.x, downPoint.y, 0)
                    )
                    currentTarget = contentView
                    if (!cancelSent) sendCopy(contentView, MotionEvent.obtain(downEvent))
                    cancelSent = true
                }
            }
        }

        // Forwarding here follows any switch above, so the triggering event also reaches the new
        // target.
        currentTarget?.onTouchEvent(event)
        return true
    }

    private fun sendCopy(view: View, copy: MotionEvent) {
        view.onTouchEvent(copy)
        // The copy is recycled right after dispatch, so the receiving view must not keep a
        // reference to it.
        copy.recycle()
    }
}
