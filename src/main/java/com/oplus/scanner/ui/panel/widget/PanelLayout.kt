/*
 * Hosts a bottom sheet whose vertical position is this layout's negative scrollY, the distance
 * from the view's top down to the panel's top edge. It rests in one of three positions or
 * dismisses fully below the view. dispatchTouchEvent decides per gesture whether to claim the drag
 * and hand it to PanelTouchListener, which reaches the private drag fields through the companion's
 * static accessors. settlePanel then turns release velocity and position into a target state, and
 * animatePanelTo moves there either with d_2 or directly on a posted runnable. Every setScrollY
 * reports position and an offset ratio to OnPanelScrollListener.
 */
package com.oplus.scanner.ui.panel.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.LinearLayout
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ActivityStateUtils
import com.oplus.scanner.common.utils.ScreenUtils
import res.ids.DimenIds
import n1.b_2
import n1.d_2
import n1.e_2
import kotlin.math.abs
import kotlin.math.roundToInt

class PanelLayout(context: Context, attr: AttributeSet) : LinearLayout(context, attr) {

    companion object {
        /**
         * Values of panelState; setPanelState dispatches on these same ints, and any other value
         * is ignored by its when.
         */
        private const val STATE_NONE = 0
        private const val STATE_BOTTOM = 1
        private const val STATE_CENTER = 2
        private const val STATE_TOP = 3

        private const val PANEL_STATE_BOTTOM = "BOTTOM"
        private const val PANEL_STATE_CENTER = "CENTER"
        private const val PANEL_STATE_TOP = "TOP"
        private const val PANEL_STATE_DISMISS = "DISMISS"

        // The drag state that PanelTouchListener reads and writes.
        @JvmStatic fun isDragHandled(panel: PanelLayout): Boolean = panel.isDragHandled
        @JvmStatic fun setDragHandled(panel: PanelLayout, handled: Boolean) { panel.isDragHandled = handled }
        @JvmStatic fun isReleased(panel: PanelLayout): Boolean = panel.isReleased
        @JvmStatic fun getLastScrollY(panel: PanelLayout): Int = panel.lastScrollY
        @JvmStatic fun setLastScrollY(panel: PanelLayout, scrollY: Int) { panel.lastScrollY = scrollY }
        @JvmStatic fun getActivePointerId(panel: PanelLayout): Int = panel.activePointerId
        @JvmStatic fun setActivePointerId(panel: PanelLayout, pointerId: Int) { panel.activePointerId = pointerId }
        @JvmStatic fun getVelocityTracker(panel: PanelLayout): VelocityTracker? = panel.velocityTracker
        @JvmStatic fun setVelocityTracker(panel: PanelLayout, tracker: VelocityTracker?) { panel.velocityTracker = tracker }
        @JvmStatic fun getMinDistanceToTop(panel: PanelLayout): Int = panel.minDistanceToTop
        /**
         * Exposes the private settlePanel so the touch listener can run it after the release.
         */
        @JvmStatic fun callSettlePanel(panel: PanelLayout) = panel.settlePanel()
    }

    /**
     * All lazy sizes are computed once on first access, so later screen, window-mode or
     * tablet-layout changes are not picked up by this instance.
     */
    private val screenWidth by lazy { ScreenUtils.getScreenWidth(context) }
    private val screenHeight by lazy { ScreenUtils.getScreenHeight(context) }
    private val navigationBarHeight by lazy { ScreenUtils.getNavigationBarHeight(context) }
    private val thumbnailHeight by lazy {
        context.resources.getDimensionPixelSize(DimenIds.panelThumbnailHeight)
    }
    private val tabletDeviceMaxPanelHeight by lazy {
        context.resources.getDimensionPixelSize(DimenIds.tabletPanelMaxHeight)
    }
    private val tabletDeviceMimPanelHeight by lazy {
        context.resources.getDimensionPixelSize(DimenIds.tabletPanelMinHeight) + navigationBarHeight
    }
    private val phoneDeviceMimPanelHeight by lazy {
        context.resources.getDimensionPixelSize(DimenIds.phonePanelMinHeight) + navigationBarHeight
    }
    private val defaultMinDistanceToTop by lazy {
        context.resources.getDimensionPixelSize(DimenIds.panelMinDistanceToTop)
    }
    private val panelCornerRadius by lazy {
        context.resources.getDimensionPixelSize(DimenIds.panelCornerRadius)
    }

    /**
     * Offset for BOTTOM, the shortest resting panel: screen height minus the minimum panel height
     * (nav bar included) and the thumbnail strip.
     */
    private val maxDistanceToTop by lazy {
        if (ScreenUtils.isTablet() || ScreenUtils.isTabletLayout(context)) {
            screenHeight - tabletDeviceMimPanelHeight - thumbnailHeight
        } else {
            screenHeight - phoneDeviceMimPanelHeight - thumbnailHeight
        }
    }
    /**
     * Offset for CENTER; on tablets, with screenHeight 2000 and thumbnailHeight 100, it is 2000 -
     * (600 + 100) = 1300, leaving 30% of the screen plus the thumbnail visible.
     */
    private val defaultDistanceToTop by lazy {
        if (ScreenUtils.isTablet() || ScreenUtils.isTabletLayout(context)) {
            (screenHeight - (screenHeight * 0.3f + thumbnailHeight)).toInt()
        } else {
            if (ActivityStateUtils.isInMultiWindow(context)) {
                (screenWidth * (4f / 3) - panelCornerRadius - thumbnailHeight).toInt()
            } else {
                defaultMinDistanceToTop
            }
        }
    }

    /**
     * Offset for TOP, the tallest panel; on tablets it never goes above defaultMinDistanceToTop,
     * even if the tablet max height would allow it.
     */
    private val minDistanceToTop by lazy {
        if (ScreenUtils.isTablet() || ScreenUtils.isTabletLayout(context)) {
            (screenHeight - tabletDeviceMaxPanelHeight - thumbnailHeight).coerceAtLeast(
                defaultMinDistanceToTop
            )
        } else {
            defaultMinDistanceToTop
        }
    }


    /**
     * Each height is what remains of the measured height below the matching offset, so these are 0
     * before layout.
     */
    val defaultPanelHeightWithThumbnail: Int
        get() = measuredHeight - defaultDistanceToTop

    val maxPanelHeightWithThumbnail: Int
        get() = measuredHeight - minDistanceToTop


    val minPanelHeightWithThumbnail: Int
        get() = measuredHeight - maxDistanceToTop

    /**
     * At TOP the content is shifted down by minDistanceToTop, so that many bottom pixels of the
     * content lie outside the view's bounds.
     */
    val panelBottomPaddingHeight: Int
        get() = minDistanceToTop

    /** 面板偏移比例 */
    private var panelOffsetRatio = 0f
    /** 面板状态 */
    var panelState: Int = 0
        /**
         * Updated by the move helpers right after animatePanelTo starts, so it names the target
         * state even while a move is still running.
         */
        private set

    var topPadding = 0

    private var springAnimation: d_2? = null


    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    /** 点击的坐标，确定拖动方向 **/
    private var touchDownY = 0f

    /** 当前正在拖动 **/
    private var isDragging = false

    /** 拖动开始前记录初始scrollY，即当前scrollY **/
    private var lastScrollY = 0

    /** 实时拖动偏移量 **/
    private var dragOffset = 0

    /** 标记本次拖动事件是否已被处理 **/
    private var isDragHandled = false

    /** 标记是否已松手 **/
    private var isReleased = false

    private var panelDragView: View? = null

    private val dragTouchListener = PanelTouchListener(this)

    private var velocityTracker: VelocityTracker? = null

    var onPanelScrollListener: OnPanelScrollListener? = null

    var panelInformationListener: PanelInformationListener? = null

    init {
        // Kept invisible until onAttachedToWindow has pushed the panel below the view, so it never
        // shows at scrollY 0.
        visibility = View.INVISIBLE
    }

    /**
     * 计算动态阻尼比，范围 0.25至0.45 或者 0.18至0.37
     */
    private fun calcDampingRatio(desiredY: Int): Float {
        // Uses the current scrollY, so it must run before the move starts; scrollY <= desiredY
        // means the panel is moving up and uses the stiffer upper range.
        val deltaY = abs(scrollY - desiredY)
        val minDistance = minPanelHeightWithThumbnail
        val maxDistance = maxPanelHeightWithThumbnail
        val dampingRange = if (scrollY <= desiredY) 0.25f..0.45f else 0.18f..0.37f
        // Short moves scale from 0 up to the range start; moving up 300 px with minDistance 600
        // gives 0.25 * 300 / 600 = 0.125.
        if (deltaY <= minDistance) {
            return if (minDistance <= 0) {
                dampingRange.start
            } else {
                dampingRange.start * deltaY / minDistance
            }
        }
        val rangeDistance = maxDistance - minDistance
        if (rangeDistance <= 0) {
            return dampingRange.endInclusive
        }
        // Longer moves interpolate across the range; with min 600, max 1800 and deltaY 1200 moving
        // up, 0.25 + 0.2 * 600 / 1200 = 0.35.
        return dampingRange.start + (dampingRange.endInclusive - dampingRange.start) * (deltaY - minDistance) / rangeDistance
    }

    /**
     * 松手后根据速度和位置决定面板停靠状态
     */
    private fun settlePanel() {
        // Velocity is in pixels per second from computeCurrentVelocity(1000) in
        // dispatchTouchEvent, positive downward; with no tracker it is 0 and only position
        // decides.
        val velocity = velocityTracker?.yVelocity ?: 0f
        when (panelState) {
            STATE_TOP -> {
                // A hard downward fling from TOP stops at CENTER only while the panel top is still
                // at or above the CENTER offset; otherwise position decides.
                if (velocity > 3000 && scrollY >= -defaultDistanceToTop) {
                    moveToCenter()
                } else {
                    snapToNearestState()
                }
            }

            STATE_CENTER -> {
                if (velocity > 1500) {
                    moveToBottom()
                } else if (velocity < -3000) {
                    moveToTop()
                } else {
                    snapToNearestState()
                }
            }

            STATE_BOTTOM -> {
                if (velocity > 1500) {
                    dismiss()
                } else if (velocity < -3000 && scrollY <= -defaultDistanceToTop) {
                    moveToCenter()
                } else {
                    snapToNearestState()
                }
            }
        }

        // Reported after the move helpers have updated panelState, so the tag names the
        // destination; if the panel was already dismissed nothing moves and DISMISS is reported.
        DI.panel.onTagChanged(
            when (panelState) {
                STATE_BOTTOM -> PANEL_STATE_BOTTOM
                STATE_CENTER -> PANEL_STATE_CENTER
                STATE_TOP -> PANEL_STATE_TOP
                else -> PANEL_STATE_DISMISS
            }
        )
    }

    fun setPanelState(state: Int, animate: Boolean = true) {
        when (state) {
            STATE_TOP -> moveToTop(animate)
            STATE_CENTER -> moveToCenter(animate)
            STATE_BOTTOM -> moveToBottom(animate)
            STATE_NONE -> dismiss(animate)
        }
    }

    /**
     * The start callback fires before any movement, and startState is the state before the caller
     * updates panelState.
     */
    private fun animatePanelTo(
        animate: Boolean,
        targetScrollY: Int,
        startState: Int,
        endState: Int
    ) {
        onPanelScrollListener?.onPanelAnimationStart(startState, endState)
        if (animate) {
            // The target from calcDampingRatio and targetScrollY are handed to e_2 before the
            // animation starts.
            val springForce = e_2().apply {
                i(0f)
                l(calcDampingRatio(targetScrollY))
                k(targetScrollY.toFloat())
            }

            springAnimation = d_2(this, b_2.F).apply {
                H(springForce)
                // Settle or hide is reported only from this end callback, and never when the
                // second argument signals a cancel such as cancelPanelAnimation.
                b { _, canceled, _, _ ->
                    if (canceled) {
                        // Stopped before reaching the target, so no settle or hide is reported.
                    } else if (endState == STATE_NONE) {
                        onPanelScrollListener?.onPanelHidden(endState)
                    } else {
                        onPanelScrollListener?.onPanelSettled(endState)
                    }
                }
                x()
            }
        } else {
            // Posted, so scrollY and the settle or hide callback land on a later main-thread pass,
            // after the caller has already set panelState.
            post {
                this.scrollY = targetScrollY
                if (endState == STATE_NONE) {
                    onPanelScrollListener?.onPanelHidden(endState)
                } else {
                    onPanelScrollListener?.onPanelSettled(endState)
                }
            }
        }
    }

    private fun dismiss(animate: Boolean = true) {
        // Targets -measuredHeight, which moves the whole content below the view's bottom edge.
        animatePanelTo(animate, -measuredHeight, panelState, STATE_NONE)
        panelState = STATE_NONE
    }

    private fun moveToBottom(animate: Boolean = true) {
        animatePanelTo(animate, -maxDistanceToTop, panelState, STATE_BOTTOM)
        panelState = STATE_BOTTOM
    }

    private fun moveToCenter(animate: Boolean = true) {
        animatePanelTo(animate, -defaultDistanceToTop, panelState, STATE_CENTER)
        panelState = STATE_CENTER
    }

    private fun moveToTop(animate: Boolean = true) {
        animatePanelTo(animate, -minDistanceToTop, panelState, STATE_TOP)
        panelState = STATE_TOP
    }

    /**
     * Picks a state by comparing scrollY with the midpoint between neighbouring offsets, e.g.
     * measured 2000, offsets 200/800/1500: scrollY -1000 is above the -1150 midpoint, so CENTER;
     * -550 is below the -500 midpoint, so CENTER too.
     */
    private fun snapToNearestState() {
        val distanceToBottom = -maxDistanceToTop
        val distanceToCenter = -defaultDistanceToTop
        val distanceToTop = -minDistanceToTop
        when {
            scrollY <= distanceToBottom -> {
                // Below BOTTOM the cut is half the smallest panel height net of topPadding; with
                // 500 height and 0 padding, -1700 stays BOTTOM and -1750 or lower dismisses.
                if (scrollY <= distanceToBottom - (minPanelHeightWithThumbnail - topPadding) / 2) dismiss()
                else moveToBottom()
            }

            scrollY <= distanceToCenter -> {
                if (scrollY <= distanceToCenter - (defaultPanelHeightWithThumbnail - minPanelHeightWithThumbnail) / 2) moveToBottom()
                else moveToCenter()
            }

            else -> {
                if (scrollY <= distanceToTop - (maxPanelHeightWithThumbnail - defaultPanelHeightWithThumbnail) / 2) moveToCenter()
                else moveToTop()
            }
        }
    }

    private fun shouldInterceptDrag(offset: Float): Boolean {
        // When CENTER and TOP coincide there is nothing to drag between, so children keep every
        // move.
        if (defaultDistanceToTop == minDistanceToTop) {
            return false
        }
        return when {
            panelState == STATE_CENTER && offset < 0 -> true
            panelState == STATE_CENTER && offset > 0 -> true
            // At TOP the panel takes only downward drags, and only when the listener answers true;
            // a null answer counts as false.
            panelState == STATE_TOP
                    && (panelInformationListener?.shouldConsumeDrag() == true)
                    && offset > 0 -> true

            else -> false
        }
    }

    override fun setScrollY(value: Int) {
        super.setScrollY(value)
        // Visible panel height above the bottom edge, e.g. 2000 + (-500) = 1500.
        val distanceToBottom = measuredHeight + value
        // Ratio is 0 at the CENTER offset and 0.85 at TOP, clamped outside; offsets 800/200 and
        // scrollY -500 give 300 * 0.85 / 600 = 0.425.
        var ratio = ((if (defaultDistanceToTop == minDistanceToTop) 0f else {
            (defaultDistanceToTop - abs(value)) * 0.85f / (defaultDistanceToTop - minDistanceToTop)
        }).coerceIn(0f, 0.85f))
        // Rounded to three decimals before it is stored and reported.
        ratio = ((ratio * 1000f).roundToInt() / 1000f)
        panelOffsetRatio = ratio
        onPanelScrollListener?.onPanelScrolled(
            distanceToBottom,
            ratio,
            defaultPanelHeightWithThumbnail,
            minPanelHeightWithThumbnail
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted so measuredHeight is known; the panel starts fully hidden and only then becomes
        // visible.
        post {
            scrollY = -measuredHeight
            visibility = View.VISIBLE
        }
    }

    /**
     * 设置面板拖动视图
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setPanelDragView(view: View) {
        this.panelDragView = view
        // dispatchTouchEvent forwards to this same listener with this view, which is null until
        // this is called.
        view.setOnTouchListener(dragTouchListener)
    }

    /**
     * 取消面板弹簧动画
     */
    fun cancelPanelAnimation() {
        // Does nothing when no animated move has been started yet.
        springAnimation?.d()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // The tracker is created once and reused across gestures; the down event itself is
                // not added to it.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain()
                }
                isDragging = false
                isDragHandled = false
                isReleased = false
                // Raw screen coordinates keep the offset stable while the panel's own scroll moves
                // under the finger.
                this.touchDownY = event.rawY
                dragOffset = 0
                dragTouchListener.onTouch(panelDragView, event)
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                velocityTracker?.computeCurrentVelocity(1000)
                val offset = event.rawY - touchDownY
                // Checked on every move, so a gesture can switch between passing to children and
                // dragging the panel part way through.
                if (shouldInterceptDrag(offset)) {
                    dragTouchListener.onTouch(panelDragView, event)
                    isDragging = true
                    // Consumed here, so children do not see this move.
                    return true
                } else {
                    dragOffset = offset.toInt()
                    isDragging = false
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    dragTouchListener.onTouch(panelDragView, event)
                    isReleased = true
                    // The listener already got the real UP; children get a CANCEL instead, so the
                    // drag does not also end as a click on them.
                    event.action = MotionEvent.ACTION_CANCEL
                    return super.dispatchTouchEvent(event)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * 面板状态监听器
     */
    interface OnPanelScrollListener {
        /**
         * Called from every setScrollY with the bottom offset and rounded ratio computed there,
         * plus the current CENTER and BOTTOM heights.
         */
        fun onPanelScrolled(
            panelBottomY: Int,
            panelOffsetRatio: Float,
            defaultPanelHeightWithThumbnail: Int,
            minPanelHeightWithThumbnail: Int
        )

        /** 面板非完全关闭且静止 */
        fun onPanelSettled(state: Int)

        /** 面板动画开始 */
        fun onPanelAnimationStart(fromState: Int, toState: Int)

        /** 面板完全关闭时调用 */
        fun onPanelHidden(state: Int)
    }

    interface PanelInformationListener {
        /**
         * A null result is treated the same as false by shouldInterceptDrag.
         */
        fun shouldConsumeDrag(): Boolean?
    }
}
