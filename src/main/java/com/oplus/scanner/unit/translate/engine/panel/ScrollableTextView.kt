/*
 * Scrolls a text view's own content by finger drag and fling, and decides for each gesture whether
 * the parent may intercept it. onTouchEvent moves the content with clamped scrollTo and scrollBy
 * calls, then on release passes the measured velocity to fling, which starts the OverScroller that
 * computeScroll follows frame by frame. canScrollUp and canScrollDown are sampled once at
 * ACTION_DOWN and steer requestDisallowInterceptTouchEvent for the rest of the gesture.
 */
package com.oplus.scanner.unit.translate.engine.panel

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import com.oplus.scanner.common.utils.LogUtils2
import kotlin.math.abs
import res.ids.DimenIds

class ScrollableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    companion object {
        private const val TAG = "ScrollableTextView"
    }

    // 滚动相关变量
    private var lastTouchY = 0f
    private var downY = 0f
    private var isDragging = false
    private var isScrollable = false
    private var velocityTracker: VelocityTracker? = null
    /**
     * These are a snapshot taken at ACTION_DOWN and are not refreshed while the finger moves.
     */
    private var canScrollUp = false
    private var canScrollDown = false

    /**
     * Extra pixels added to the maximum scroll offset, which lets the text scroll that far past
     * its end.
     */
    private var bottomPadding = 0

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
    private val scroller = OverScroller(context)

    /**
     * Flings from the current scrollY within 0 to range minus height plus bottomPadding, with up
     * to dimenLowM pixels of overscroll at either end.
     */
    private fun fling(velocityY: Int) {
        scroller.fling(
            0, scrollY, 0, velocityY,
            0, 0, 0,
            computeVerticalScrollRange() - height + bottomPadding,
            0, resources.getDimension(DimenIds.dimenLowM).toInt()
        )
        ViewCompat.postInvalidateOnAnimation(this)
    }

    fun resetScroll() {
        this@ScrollableTextView.scrollTo(0, 0)
    }

    fun setBottomPaddingEnabled(enabled: Boolean) {
        bottomPadding = if(enabled) resources.getDimension(DimenIds.dimenLowS).toInt() else 0
    }

    override fun computeScroll() {
        // This returns false once the fling ends or forceFinished has stopped it, and that ends
        // the chain of redraws.
        if (scroller.computeScrollOffset()) {
            this@ScrollableTextView.scrollTo(0, scroller.currY)
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
                downY = event.y
                canScrollUp = canScrollVertically(-1)
                canScrollDown = canScrollVertically(1)
                isScrollable = canScrollUp || canScrollDown
                LogUtils2.logDebug(TAG, "canScrollUp:$canScrollUp,canScrollDown:$canScrollDown")
                if (isScrollable) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                // Stops a running fling so the touch catches the content where it is.
                scroller.forceFinished(true)
                velocityTracker = VelocityTracker.obtain().apply { addMovement(event) }
            }
            MotionEvent.ACTION_MOVE -> {
                // Example: a touch down at 500, then events at 490 and 480, gives moveDistanceY of
                // 10 and then 20 for the slop test, and a dy of 10 each time for scrolling.
                val moveDistanceY = (downY - event.y).toInt()
                val dy = (lastTouchY - event.y).toInt()
                lastTouchY = event.y

                if (!isDragging && abs(moveDistanceY) > touchSlop) {
                    isDragging = true
                }

                when {
                    // A positive dy means the finger moved up, which reveals later text; if the
                    // content cannot go that way, the drag is dropped and the parent may take the
                    // gesture.
                    dy > 0 -> { // 上滑
                        if (canScrollDown) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            isDragging = false
                            parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    dy < 0 -> { // 下滑
                        if (canScrollUp) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            isDragging = false
                            parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }

                if (isDragging) {
                    velocityTracker?.addMovement(event)
                    val newScrollY = scrollY + dy
                    // Example: a range of 1200, height 800 and bottomPadding 40 give 440; at
                    // scrollY 430 a dy of 20 would reach 450, so the view is pinned at 440.
                    val maxScrollY = computeVerticalScrollRange() - height + bottomPadding

                    when {
                        newScrollY < 0 -> {
                            scrollTo(0, 0)
                            return true
                        }
                        newScrollY > maxScrollY -> {
                            scrollTo(0, maxScrollY)
                            return true
                        }
                        else -> {
                            scrollBy(0, dy)
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    isDragging = false
                    velocityTracker?.let {
                        // The velocity is in pixels per second and capped at maxFlingVelocity; it
                        // is negated because an upward finger gives a negative velocity but must
                        // raise scrollY.
                        it.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                        val velocityY = it.yVelocity
                        if (abs(velocityY) > minFlingVelocity) {
                            fling(-velocityY.toInt())
                        }
                    }
                }
                velocityTracker?.recycle()
                velocityTracker = null
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Every event is consumed and super.onTouchEvent is never called, so the base text view's
        // touch handling does not run.
        return true
    }
}
