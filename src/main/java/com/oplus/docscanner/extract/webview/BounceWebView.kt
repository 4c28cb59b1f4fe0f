/*
 * A WebView that hands vertical nested-scroll deltas and touch events to a parent BounceLayout.
 * dispatchNestedScroll moves the page itself, clamps it to the scrollable range and reports in
 * consumed[1] how much of dy was used. Each touch event goes to the parent, and the parent's
 * onInterceptTouchEvent answer decides whether the WebView's own touch handling runs. The
 * intercepted flag carries that answer through one gesture, from down to up or cancel, and scroll
 * changes are passed on to an optional listener.
 */
package com.oplus.docscanner.extract.webview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import app.view.nested.ChildViewHolder
import app.view.nested.NestedScrollableChild
import app.view.nested.ScrollChangeListener

/**
 * Bounce webview.
 * 回弹式WebView的逻辑处理
 */
open class BounceWebView(context: Context, attrs: AttributeSet?) :
    DocExtractWebview(context, attrs), NestedScrollableChild {

    private val childHelper by lazy { ChildViewHolder(this) }
    private var intercepted = false
    private var scrollChangedListener: ScrollChangeListener? = null

    /**
     * Largest valid scrollY: total content height minus the visible height.
     */
    private fun getScrollRangeY(): Int {
        return computeVerticalScrollRange() - computeVerticalScrollExtent()
    }

    override fun dispatchNestedScroll(dy: Int, consumed: IntArray, type: Int) {
        val scrollY = scrollY
        val scrollRangeY = getScrollRangeY()
        // Example: scrollY 100, range 150 and dy 80 give 180, which is clamped to 150 with
        // consumed[1] = 50; dy -130 gives 0 with consumed[1] = -100.
        var yPosition = scrollY + dy
        if (yPosition > scrollRangeY) {
            yPosition = scrollRangeY
            // 滑到Y轴底部
            consumed[1] = scrollRangeY - scrollY
        } else if (yPosition < 0) {
            yPosition = 0
            // 滑到Y轴顶部
            consumed[1] = 0 - scrollY
        } else {
            consumed[1] = dy
        }
        // scrollTo之后，就能看到跟随手指滑动的View
        // 需要注意倒边时的一些参数状态：例如computeVerticalScrollRange()
        scrollTo(scrollX, yPosition)
    }

    override fun canNestedScroll(): Boolean = true

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // 不拦截，由onTouchEvent将事件交给Layout处理
        return false
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The listener gets the old position before the new one, the reverse of this method's
        // parameter order.
        scrollChangedListener?.onScrollChanged(oldl, oldt, l, t)
    }

    private fun forwardTouchToLayout(event: MotionEvent): Boolean? {
        val parent = parent
        // Returns null when the parent is not a BounceLayout, and the caller treats that as not
        // intercepted.
        return (if (parent is BounceLayout) parent else null)?.let {
            it.onTouchEvent(event)
            it.onInterceptTouchEvent(event)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 获取到BounceLayout，并将触摸事件丢给Layout处理
        // 虽然不拦截touch事件，但相关操作后的事件，还是会被分发至此
        if (event.action == 0) {
            intercepted = false
        }
        val intercept = forwardTouchToLayout(event) == true
        // Actions 1 and 3 are up and cancel: once the layout has taken a gesture, its end is
        // consumed here and never reaches the WebView.
        if ((event.action == 1 || event.action == 3) && intercepted) {
            intercepted = false
        } else {
            intercepted = intercept
            if (!intercept) {
                return super.onTouchEvent(event)
            }
        }
        return true
    }

    /**
     * Scroll changed listener.
     *
     * @param listener [ScrollChangeListener]
     */
    fun setScrollChangedListener(listener: ScrollChangeListener?) {
        scrollChangedListener = listener
    }

    companion object
}
