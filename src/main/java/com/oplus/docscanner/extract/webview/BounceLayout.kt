/*
 * A ConstraintLayout that scrolls its own content vertically by touch drags and flings, lets the
 * content travel past its top and bottom edges, and springs it back. onInterceptTouchEvent decides
 * whether a gesture is a vertical drag or a tap to report to click listeners. onTouchEvent turns
 * moves into deltas and turns a release into either a fling or a spring-back on the
 * SpringOverScroller. Touch moves and scroller frames from computeScroll both go through
 * scrollWithEdgeCheck, which splits each delta between this view, the nested-scroll parent and
 * damped overscroll, and ends in overScrollBy and onOverScrolled, which apply the position.
 * scrollState moves between idle, touch and scrolling, listeners hear every change, and haptic
 * feedback armed at an edge fires on the return to idle.
 */
package com.oplus.docscanner.extract.webview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.InputDevice
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewCompat
import device.DeviceUtil
import app.view.nested.NestedScrollHelper
import overscroll.OverScrollDamping
import scroller.SpringOverScroller
import viewscroll.ViewScrollUtil
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

/**
 * The scroll position is this view's own scrollY, and fling() takes the content height from child
 * 0, so the first child is treated as the scrollable content.
 */
class BounceLayout @JvmOverloads constructor(
    context: Context, attr: AttributeSet
) : ConstraintLayout(context, attr) {

    companion object {
        private const val TAG = "BounceLayout"

        /**
         * Compared with the release velocity in pixels per second while overscrolled. Past the
         * top, a finger velocity of -2000 flings with 2000, but -800 only springs back.
         */
        private const val MAXBOUNCEDISTANCE = 1500.0f

        /**
         * These values reach OnScrollStateChangedListener as the old and new state.
         */
        private const val WEBVIEW_SCROLL_STATE_NONE = 0 // idle
        private const val WEBVIEW_SCROLL_STATE_TOUCH = 1 // dragged by touch
        private const val WEBVIEW_SCROLL_STATE_SCROLLING = 2 // moved by the scroller
    }

    /**
     * Fired from onInterceptTouchEvent when an ACTION_UP ends a gesture that never became a drag
     * and stayed within touchSlop of its start on both axes.
     */
    interface OnBounceLayoutClickListener {
        fun onBounceClick()
    }

    /**
     * Called for every change of scrollState, before the field holds the new value.
     */
    interface OnScrollStateChangedListener {
        fun onScrollStateChanged(oldState: Int, newState: Int)
    }

    /**
     * Set by fling() and cleared when computeScroll finds the scroller finished, when a touch down
     * aborts it, or on detach. onOverScrolled damps positions and reports edge hits only while it
     * is set.
     */
    private var isFlinging = false

    /**
     * Changed only through setScrollState, so listeners and deferred feedback stay in step with
     * it.
     */
    private var scrollState = WEBVIEW_SCROLL_STATE_NONE

    private val configuration by lazy { ViewConfiguration.get(context) }
    private val touchSlop by lazy { configuration.scaledTouchSlop }
    private val minimumVelocity by lazy { configuration.scaledMinimumFlingVelocity.toFloat() }
    private val maximumVelocity by lazy { configuration.scaledMaximumFlingVelocity.toFloat() }
    private val metrics by lazy { context.resources.displayMetrics }
    /**
     * All three equal the display height in pixels. overflingDistance is passed to the scroller on
     * edge hits, overScrollDistance limits touch and scroller overscroll, and screenHeight scales
     * fling damping.
     */
    private val overflingDistance by lazy { metrics.heightPixels }
    private val overScrollDistance by lazy { metrics.heightPixels }
    private val screenHeight by lazy { metrics.heightPixels }
    /**
     * Selects how onOverScrolled applies the final scroll position.
     */
    private val isColorDevice by lazy { DeviceUtil.isColorDevice() }

    /**
     * Built on first access, with its scroll factor, bounce and over-fling options set once.
     */
    private val overScroller by lazy {
        SpringOverScroller(context).apply {
            setScrollFactor(2.15f)
            setBounceEnabled(true)
            setOverFlingEnabled(true)
        }
    }

    /**
     * All nested-scroll start, stop and dispatch calls go through this helper, which init enables
     * via setChildScrollEnable.
     */
    private val parentHelper by lazy { NestedScrollHelper(this) }

    /**
     * The initial coordinates anchor the slop, angle and tap checks, and lastTouchY anchors the
     * per-move delta. activePointerId is -1 when no pointer is tracked.
     */
    private var initialTouchX = -1f
    private var initialTouchY = -1f
    private var lastTouchY = -1f
    private var activePointerId = -1

    /**
     * When true, onInterceptTouchEvent refuses every gesture and isVerticalScroll never reports a
     * vertical move.
     */
    private var isDisallowIntercept = false
    /**
     * Armed when an edge is crossed during a fling or a drag ends overscrolled. performFeedback
     * fires only while it is set and the state is idle, and setScrollState clears it after each
     * transition to idle.
     */
    private var willPerformFeedback = false
    private var isBeingDragged = false

    /**
     * Obtained on demand and nulled after recycling, so every use goes through the safe-call
     * operator.
     */
    private var velocityTracker: VelocityTracker? = null

    /**
     * The last position seen by computeScroll, so each frame scrolls by the difference.
     * updateScrollAnimation and onOverScrolled also reset it to the applied position.
     */
    private var lastScrollY = 0
    /**
     * Added to each event copy before velocity tracking; reset at ACTION_DOWN and whenever
     * onInterceptTouchEvent starts a drag.
     */
    private var nestedOffsetY = 0
    private var lastFlingVelocity = 0
    /**
     * Captured when a touch interrupts a moving scroller: the last fling velocity, or 0 if the
     * scroller reports no current velocity.
     */
    private var savedFlingVelocity = 0
    /**
     * Reused buffer whose index 1 holds the vertical amount consumed; callers zero it before each
     * scrollWithEdgeCheck.
     */
    private val consumedScrollOffset = IntArray(2)
    /**
     * When true, every ACTION_MOVE in onTouchEvent calls onTouchMove on the scroller.
     * hapticFeedbackEnabled gates performFeedback.
     */
    private var flingOnMove = true
    private var hapticFeedbackEnabled = true

    private val scrollStateListeners: MutableList<OnScrollStateChangedListener> = ArrayList()
    private val bounceClickListeners: MutableList<OnBounceLayoutClickListener> = ArrayList()

    /**
     * Returning true makes onInterceptTouchEvent take the gesture at once; the default never does.
     */
    private var richTextFormatMenuEvent: () -> Boolean = { false }

    /**
     * With OVER_SCROLL_ALWAYS, the clamp in onOverScrolled is skipped, so content can move past
     * both edges.
     */
    init {
        overScrollMode = OVER_SCROLL_ALWAYS
        setChildScrollEnable(true)
    }

    private fun dispatchScrollStateChanged(oldState: Int, newState: Int) {
        for (listener in scrollStateListeners) {
            listener.onScrollStateChanged(oldState, newState)
        }
    }

    /**
     * Leaves scrollState alone; callers set it before calling this.
     */
    private fun endTouch() {
        isBeingDragged = false
        recycleVelocityTracker()
        endNestedScroll(ViewCompat.TYPE_TOUCH)
    }

    /**
     * The range is child 0's height minus the padded height. For example, a 3000 px child in a
     * 1000 px view with 50 px top and bottom padding gives 3000 - 900 = 2100, with half the padded
     * height (450) allowed as overscroll. Movement then happens frame by frame in computeScroll.
     */
    private fun fling(velocityY: Int) {
        lastFlingVelocity = velocityY
        if (childCount > 0) {
            val height = height - paddingTop - paddingBottom
            val bottom = getChildAt(0).height
            val scrollRange = max(0, bottom - height)
            overScroller.fling(
                scrollX, scrollY, // start
                0, velocityY, // velocities
                0, 0, // x
                0, scrollRange, // y
                0, (height / 2) // over-scroll
            )
            if (!isFlinging) {
                isFlinging = true
            }
            // Starts the non-touch nested scroll and sets lastScrollY to the current scrollY, so
            // the first computeScroll delta is measured from here.
            updateScrollAnimation(change = true)
        }
    }

    /**
     * The largest in-bounds scrollY, from the View scroll range minus extent. Positions below 0 or
     * above it count as overscroll throughout this class.
     */
    private fun getScrollRange(): Int {
        val scrollRange = computeVerticalScrollRange() - computeVerticalScrollExtent()
        return scrollRange
    }

    /**
     * The padded inner height, compared with child 0's height in onOverScrolled.
     */
    private fun getScrollableRange(): Int {
        return height - paddingTop - paddingBottom
    }

    /**
     * Used at a new gesture: clears old samples instead of obtaining a new tracker when one
     * exists.
     */
    private fun resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        } else {
            velocityTracker?.clear()
        }
    }

    /**
     * Unlike resetVelocityTracker, keeps any samples already recorded.
     */
    private fun ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * Called after each applied scroll change so a hardware-accelerated parent redraws too.
     */
    private fun invalidateParentView() {
        if (isHardwareAccelerated && parent is View) {
            (parent as View).invalidate()
        }
    }

    fun setChildScrollEnable(enable: Boolean) {
        parentHelper.setEnabled(enable)
    }

    fun isOutOfBounds(): Boolean {
        return scrollY < 0 || (scrollY > getScrollRange())
    }

    /**
     * Vertical means the move exceeds touchSlop on Y and its angle lies strictly between 45 and
     * 135 degrees, in either direction. For example, dx 3, dy 20 with slop 8 gives about 81.5
     * degrees and passes, dy -20 gives -81.5 and passes by abs, and dx 20, dy 10 gives about 26.6
     * degrees and fails.
     */
    private fun isVerticalScroll(x: Float, y: Float, firstX: Float, firstY: Float): Boolean {
        if (isDisallowIntercept) {
            return false
        }
        val deltaX = x - firstX
        val deltaY = y - firstY
        val degree = atan2(deltaY, deltaX) * (180.0 / PI)
        return abs(deltaY) > touchSlop && abs(degree) > 45.0 && abs(degree) < 135.0
    }

    /**
     * should only called by user actions (touchEvents, computeScroll)
     */
    private fun setScrollState(targetScrollState: Int) {
        // Listeners see the change before scrollState is assigned. performFeedback runs after
        // assignment, so its idle check passes, and the armed flag is then cleared whether or not
        // feedback fired.
        val oldState = scrollState
        if (oldState != targetScrollState) {
            Log.i(TAG, "scrollStateChanged, new:$targetScrollState, old:$oldState")
            dispatchScrollStateChanged(scrollState, targetScrollState)
            scrollState = targetScrollState
            if (targetScrollState == WEBVIEW_SCROLL_STATE_NONE) {
                performFeedback()
                willPerformFeedback = false
            }
        }
    }

    /**
     * Acts only when the lifted pointer was the active one. The other of indices 0 and 1 becomes
     * active, and the anchors and velocity samples restart so the switch does not register as a
     * jump.
     */
    private fun handlePointerUp(e: MotionEvent) {
        val actionIndex = e.actionIndex
        if (e.getPointerId(actionIndex) == activePointerId) {
            // Pick a new pointer to pick up the slack.
            val newPointerIndex = if (actionIndex == 0) 1 else 0
            initialTouchX = e.getX(newPointerIndex)
            initialTouchY = e.getY(newPointerIndex)
            lastTouchY = initialTouchY
            activePointerId = e.getPointerId(newPointerIndex)
            velocityTracker?.clear()
        }
    }

    /**
     * Fires only when feedback is enabled, the state is idle and the flag is armed. Calls made
     * during a fling find the state SCROLLING, so the armed flag waits for setScrollState to reach
     * idle.
     */
    private fun performFeedback() {
        Log.d(TAG, "performFeedback scrollState = $scrollState, willPerformFeedback = $willPerformFeedback")
        if (!hapticFeedbackEnabled || scrollState != WEBVIEW_SCROLL_STATE_NONE
            || !willPerformFeedback
        ) {
            return
        }
        performHapticFeedback(307)
        Log.d(TAG, "performFeedback success")
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * The true branch begins the non-touch nested scroll and the false branch ends it; both
     * re-sync lastScrollY and schedule a frame.
     */
    private fun updateScrollAnimation(change: Boolean) {
        if (change) {
            beginNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        } else {
            endNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        }
        lastScrollY = scrollY
        postInvalidateOnAnimation()
    }


    /**
     * Stage one moves back toward 0 from either side by at most the distance to 0. Stage two
     * offers the remainder to the nested parent. Stage three applies what the parent left, damped
     * if already past an edge. When neither first case matches, for example when already at 0 or
     * moving away from 0, consumed[1] stays 0 and the whole delta goes to the parent first.
     */
    private fun scrollWithEdgeCheck(dy: Int, oldY: Int, consumed: IntArray,
        scrollRange: Int, overScrollDistance: Int, type: Int,
    ) {
        if (dy == 0) {
            return
        }
        val finalY = oldY + dy
        // For example, oldY 30 and dy -50 give finalY -20, so consumed is -30 and the view stops
        // at 0, leaving -20 for the parent. oldY -40 and dy 60 consume 40, leaving 20.
        if (oldY > 0 && dy < 0) {
            // from top to bottom
            if (finalY >= 0) {
                consumed[1] = dy
            } else {
                consumed[1] = 0 - oldY
            }
        } else if (oldY < 0 && dy > 0) {
            if (finalY >= 0) {
                consumed[1] = 0 - oldY
            } else {
                consumed[1] = dy
            }
        }
        overScrollBy(0, consumed[1], 0, scrollY, 0, scrollRange, 0,
            overScrollDistance, true)
        // consumed[1] is zeroed before dispatch so that, afterwards, it holds only what the parent
        // took.
        val unconsumedY = dy - consumed[1]
        if (unconsumedY != 0) {
            consumed[1] = 0
            preScrollParent(unconsumedY, consumed, type)
        }

        val yDiff = if (unconsumedY != 0) unconsumedY - consumed[1] else 0

        // do over scroll by self
        if (yDiff != 0) {
            // space above the top of scrollView
            var finalDy = yDiff
            // The damping input is the current overscroll depth: scrollY itself above the top, or
            // scrollY minus the range below the bottom.
            if (scrollY < 0) {
                finalDy = OverScrollDamping.dampedDelta(
                    yDiff,
                    scrollY,
                    overScrollDistance
                )
            } else if (scrollY > scrollRange) {
                finalDy = OverScrollDamping.dampedDelta(
                    yDiff,
                    scrollY - scrollRange,
                    overScrollDistance
                )
            }
            overScrollBy(0, finalDy, 0, scrollY, 0, scrollRange, 0,
                overScrollDistance, true)
        }
    }

    fun setRichTextFormatMenuEvent(event: () -> Boolean) {
        richTextFormatMenuEvent = event
    }

    fun beginTouchScroll() {
        beginNestedScroll(ViewCompat.TYPE_TOUCH)
    }

    fun beginNestedScroll(type: Int) {
        parentHelper.startNestedScroll(type)
    }

    fun endNestedScroll(type: Int) {
        parentHelper.stopNestedScrollType(type)
    }

    /**
     * When the scroller is done, this clears the fling flag, turns SCROLLING into idle (which can
     * fire deferred feedback) and ends the non-touch nested scroll. Otherwise each frame scrolls
     * by currY minus lastScrollY, for example 130 - 100 = 30, through the same edge path that
     * touch uses.
     */
    override fun computeScroll() {
        if (!overScroller.computeScrollOffset()) {
            if (isFlinging) isFlinging = false
            if (scrollState == WEBVIEW_SCROLL_STATE_SCROLLING) {
                setScrollState(WEBVIEW_SCROLL_STATE_NONE)
            }
            endNestedScroll(ViewCompat.TYPE_NON_TOUCH)
            return
        }
        val currY = overScroller.getCurrentY()
        val dy = currY - lastScrollY
        lastScrollY = currY
        setScrollState(WEBVIEW_SCROLL_STATE_SCROLLING)
        consumedScrollOffset[1] = 0
        scrollWithEdgeCheck(dy, scrollY, consumedScrollOffset, getScrollRange(),
            overScrollDistance, ViewCompat.TYPE_NON_TOUCH)
        postInvalidateOnAnimation()
    }

    /**
     * The return value is not used by scrollWithEdgeCheck, which reads consumed[1] instead.
     */
    fun preScrollParent(dy: Int, consumed: IntArray, type: Int): Boolean {
        return parentHelper.dispatchNestedScroll(dy, consumed, type)
    }

    /**
     * Stops any fling or spring-back on every ACTION_DOWN, before interception or children see the
     * event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    overScroller.abortAnimation()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Drops both listener lists along with stopping the scroller.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isFlinging) {
            isFlinging = false
        }
        overScroller.release()
        scrollStateListeners.clear()
        bounceClickListeners.clear()
    }

    /**
     * Mouse events use ConstraintLayout's default handling. Once a drag is recognised, every later
     * ACTION_MOVE is intercepted immediately.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        Log.d(TAG, "onInterceptTouchEvent:$event")
        if (isDisallowIntercept){
            return false
        }
        if (MotionEventCompat.isFromSource(event, InputDevice.SOURCE_MOUSE)) {
            return super.onInterceptTouchEvent(event)
        }
        val action = event.action
        if (isBeingDragged && action == MotionEvent.ACTION_MOVE) {
            return true
        }
        if (richTextFormatMenuEvent()) {
            return true
        }
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                initialTouchX = x
                initialTouchY = y
                lastTouchY = y

                activePointerId = event.getPointerId(0)

                resetVelocityTracker()
                velocityTracker?.addMovement(event)
                overScroller.computeScrollOffset()
                // A down that catches a still-moving scroller counts as a drag at once.
                isBeingDragged = !overScroller.isScrollFinished()
                if (isBeingDragged) {
                    // No need to set state if the scroller has finished.
                    setScrollState(WEBVIEW_SCROLL_STATE_TOUCH)
                }
                beginTouchScroll()
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                initialTouchX = event.x
                initialTouchY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (activePointerId != -1) {
                    val pointerIndex = event.findPointerIndex(activePointerId)
                    if (pointerIndex != -1) {
                        val x = event.getX(pointerIndex)
                        val y = event.getY(pointerIndex)
                        if (isVerticalScroll(x, y, initialTouchX, initialTouchY)) {
                            isBeingDragged = true
                            setScrollState(WEBVIEW_SCROLL_STATE_TOUCH)
                            lastTouchY = y
                            ensureVelocityTracker()
                            velocityTracker?.addMovement(event)
                            nestedOffsetY = 0
                            // Stops ancestors from intercepting the rest of the vertical gesture.
                            parent?.requestDisallowInterceptTouchEvent(true)
                        }
                    } else {
                        Log.e(TAG, "Invalid pointerId:$activePointerId in onInterceptTouchEvent")
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Computed before isBeingDragged is reset, because a gesture that became a drag is
                // never a tap.
                val isTap = !isBeingDragged &&
                    (action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP &&
                    abs(event.x - initialTouchX) <= touchSlop &&
                    abs(event.y - initialTouchY) <= touchSlop
                isBeingDragged = false
                activePointerId = -1
                recycleVelocityTracker()
                // springBack returns true when content is out of bounds and an animation is
                // needed, so a frame is scheduled.
                if (overScroller.springBack(scrollX, scrollY, 0, 0, 0, getScrollRange())) {
                    postInvalidateOnAnimation()
                }
                endNestedScroll(ViewCompat.TYPE_TOUCH)
                if (isTap) {
                    for (listener in bounceClickListeners) {
                        listener.onBounceClick()
                    }
                    Log.d(TAG, "onBounceLayoutClick")
                }
            }
            MotionEvent.ACTION_POINTER_UP -> handlePointerUp(event)
            else -> Unit
        }
        Log.d(TAG, "onInterceptTouchEvent disallowInterceptTouchEvent:" + (isDisallowIntercept) + ", isBeingDragged=" + isBeingDragged)
        // Returning true sends the rest of the gesture to onTouchEvent.
        return !isDisallowIntercept && isBeingDragged
    }

    /**
     * Receives the candidate position from overScrollBy. During a fling that is already out of
     * bounds, the candidate is replaced by a damped position measured from the nearest edge. For
     * example, with range 2000, a candidate of 2100 gives base 2000 and distance 100, scaled by
     * screenHeight.
     */
    override fun onOverScrolled(scrollX: Int, scrollY: Int,
        clampedX: Boolean, clampedY: Boolean,
    ) {
        if (scrollY != this.scrollY) {
            var newScrollY = scrollY
            if (this.isOutOfBounds()) {
                if (isFlinging) {
                    val base = if (newScrollY >= getScrollRange()) getScrollRange() else 0

                    val distance = newScrollY - base
                    newScrollY = OverScrollDamping.dampedPosition(
                        base,
                        distance,
                        screenHeight
                    )
                }

            }

            // Clamps into [0, range] only for OVER_SCROLL_NEVER, or for IF_CONTENT_SCROLLS when
            // child 0 fits within the padded height.
            if (overScrollMode == OVER_SCROLL_NEVER ||
                overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS &&
                getChildAt(0).height <= getScrollableRange()
            ) {
                newScrollY = min(max(newScrollY, 0), getScrollRange())
            }

            // On first crossing the top during a fling, this arms feedback and tells the scroller
            // the edge and overfling distance; the block at 467 does the same for the bottom.
            if (this.scrollY >= 0 && newScrollY < 0 && isFlinging) {
                willPerformFeedback = true
                performFeedback()
                overScroller.notifyVerticalEdgeReached(
                    newScrollY, 0, overflingDistance
                )
            }
            if(this.scrollY <= getScrollRange() && newScrollY > getScrollRange() && isFlinging){
                willPerformFeedback = true
                performFeedback()
                overScroller.notifyVerticalEdgeReached(
                    newScrollY, getScrollRange(), overflingDistance
                )
            }
            // Keeps the next computeScroll delta relative to the position actually applied.
            lastScrollY = newScrollY
            if (isColorDevice) {
                ViewScrollUtil.scrollToY(this, newScrollY)
            } else {
                super.scrollTo(scrollX, newScrollY)
            }
            invalidateParentView()
        }
    }

    /**
     * Consumes every non-mouse event, except a down with no children. Velocity is tracked on a
     * copy shifted by nestedOffsetY, which is recycled at the end.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (MotionEventCompat.isFromSource(event, InputDevice.SOURCE_MOUSE)) {
            return super.onTouchEvent(event)
        }
        ensureVelocityTracker()

        val action = event.actionMasked

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0
        }

        val vtev = MotionEvent.obtain(event)
        vtev.offsetLocation(0f, nestedOffsetY.toFloat())

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                if (childCount == 0) {
                    vtev.recycle()
                    return false
                }
                // A touch on a moving scroller keeps ancestors out, remembers the velocity and
                // stops the animation.
                if (!overScroller.isScrollFinished()) {
                    this.parent?.requestDisallowInterceptTouchEvent(true)
                    savedFlingVelocity = if (overScroller.getCurrentVelocity() == 0f) {
                        0
                    } else {
                        lastFlingVelocity
                    }
                    // Stop scrolling immediately.
                    overScroller.abortAnimation()
                    if (isFlinging) isFlinging = false
                }
                initialTouchX = event.x
                initialTouchY = event.y
                lastTouchY = initialTouchY

                activePointerId = event.getPointerId(0)

                beginTouchScroll()
            }
            MotionEvent.ACTION_MOVE -> {
                if (flingOnMove) {
                    overScroller.onTouchMove()
                }
                val pointerIndex = event.findPointerIndex(activePointerId)
                if (pointerIndex != -1) {
                    val x = event.getX(pointerIndex)
                    val y = event.getY(pointerIndex)

                    // Positive when the finger moves up. For example, lastTouchY 500 and y 480
                    // give 20, which scrolls the content down.
                    var deltaY = (lastTouchY - event.getY(pointerIndex)).toInt()
                    if (!isBeingDragged && isVerticalScroll(x, y, initialTouchX, initialTouchY)) {
                        parent?.requestDisallowInterceptTouchEvent(true)
                        isBeingDragged = true
                        setScrollState(WEBVIEW_SCROLL_STATE_TOUCH)
                        // The first drag move drops the slop used to recognise it. For example, a
                        // delta of 20 with slop 8 applies only 12.
                        deltaY = if (deltaY > 0) {
                            deltaY - touchSlop
                        } else {
                            deltaY + touchSlop
                        }
                    }
                    if (isBeingDragged) {
                        lastTouchY = event.getY(pointerIndex)
                        consumedScrollOffset[1] = 0

                        scrollWithEdgeCheck(deltaY, scrollY, consumedScrollOffset,
                            getScrollRange(), overScrollDistance, ViewCompat.TYPE_TOUCH)
                    }
                } else {
                    Log.e(TAG, "Invalid pointerId:$activePointerId in onTouchEvent")
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isBeingDragged) {
                    ensureVelocityTracker()
                    val velocityTracker = velocityTracker
                    // The velocity is in pixels per second, capped at maximumVelocity. It is the
                    // finger's velocity, so the scroll velocity is its negation.
                    velocityTracker?.computeCurrentVelocity(1000, maximumVelocity)
                    val initialVelocity = velocityTracker?.getYVelocity(activePointerId) ?: 0.0f
                    if (abs(initialVelocity) > minimumVelocity) {
                        overScroller.setFlingVelocity(-initialVelocity)

                        if (scrollY < 0) {
                            if (initialVelocity > -MAXBOUNCEDISTANCE) {
                                if (overScroller.springBack(
                                        scrollX,
                                        scrollY,
                                        0,
                                        0,
                                        0,
                                        getScrollRange()
                                    )
                                ) {
                                    postInvalidateOnAnimation()
                                }
                            } else {
                                fling(-initialVelocity.toInt())
                            }
                        } else if (scrollY > getScrollRange()) {
                            if (initialVelocity < MAXBOUNCEDISTANCE) {
                                if (overScroller.springBack(
                                        scrollX,
                                        scrollY,
                                        0,
                                        0,
                                        0,
                                        getScrollRange()
                                    )
                                ) {
                                    postInvalidateOnAnimation()
                                }
                            } else {
                                fling(-initialVelocity.toInt())
                            }
                        } else {
                            fling(-initialVelocity.toInt())
                        }
                    } else if (overScroller.springBack(
                            scrollX,
                            scrollY,
                            0,
                            0,
                            0,
                            getScrollRange()
                        )
                    ) {
                        postInvalidateOnAnimation()
                    } else {
                        setScrollState(WEBVIEW_SCROLL_STATE_NONE)
                    }

                    // The state is usually still TOUCH here, so the armed feedback waits until
                    // computeScroll reaches idle.
                    if (scrollY < 0 || scrollY > getScrollRange()) {
                        willPerformFeedback = true
                        performFeedback()
                    }
                    activePointerId = -1
                    endTouch()
                } else if (overScroller.springBack(
                        scrollX, scrollY, 0, 0, 0,
                        getScrollRange()
                    )
                ) {
                    postInvalidateOnAnimation()
                }
            }
            // A cancelled drag springs back like a slow release, but arms no feedback.
            MotionEvent.ACTION_CANCEL -> if (isBeingDragged && childCount > 0) {
                if (overScroller.springBack(
                        scrollX, scrollY, 0, 0, 0,
                        getScrollRange()
                    )
                ) {
                    postInvalidateOnAnimation()
                } else {
                    setScrollState(WEBVIEW_SCROLL_STATE_NONE)
                }

                activePointerId = -1
                endTouch()
            }
            // The newest pointer becomes active, and all anchors move to it.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = event.actionIndex
                initialTouchX = event.getX(index)
                initialTouchY = event.getY(index)
                lastTouchY = initialTouchY

                activePointerId = event.getPointerId(index)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                handlePointerUp(event)
                if (event.findPointerIndex(activePointerId) == -1) {
                    Log.e(TAG, "Invalid pointerId=$activePointerId in " +
                            "onTouchEvent ACTION_POINTER_UP"
                    )
                    // let current active finger do nothing
                } else {
                    lastTouchY =
                        event.getY(event.findPointerIndex(activePointerId))
                }
            }
        }

        // After endTouch on a release the tracker is null, so the release event itself is not
        // recorded.
        velocityTracker?.addMovement(vtev)
        vtev.recycle()
        return true
    }

    /**
     * Stops and releases the scroller whenever this view or an ancestor stops being visible.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != VISIBLE) {
            overScroller.abortAnimation()
            overScroller.release()
        }
    }

    /**
     * The candidate is scroll plus delta, snapped to 0 when the move crosses 0 from either side.
     * For example, scrollY -30 with delta 50 gives 0, not 20. Limits are left to onOverScrolled,
     * and the result is always false.
     */
    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean,
    ): Boolean {
        var newScrollX = deltaX + scrollX
        if (scrollX < 0 && newScrollX > 0 || scrollX > 0 && newScrollX < 0) {
            newScrollX = 0
        }

        var newScrollY = deltaY + scrollY
        if (scrollY < 0 && newScrollY > 0 || scrollY > 0 && newScrollY < 0) {
            newScrollY = 0
        }

        this.onOverScrolled(newScrollX, newScrollY, false, false)

        return false
    }
}
