/*
 * A custom View that draws a horizontal strip of tab labels, lets the user drag or tap them, snaps
 * the label under the view's center into place as the selected tab, and then moves a ViewPager2 to
 * that tab. onMeasure builds one Rect per label, side by side, with the first label centered.
 * Drags, taps and the Scroller all shift those Rects in place, and onDraw reads where they are to
 * find the centered tab and to cross-fade a highlight between it and its neighbor. scrollToTab
 * starts the snap animation and raises pendingPagerSync; computeScroll moves the pager once the
 * Scroller finishes. An accessibility helper mirrors the tab Rects as virtual views for TalkBack.
 */
package com.oplus.scanner.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Scroller
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import com.oplus.scanner.common.utils.LogUtils2
import kotlin.math.abs
import res.ids.ColorIds
import res.ids.DimenIds
import app.resources3.AttrIds
import theme.ThemeUtils

class MainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    /**
     * Both shaders are built in onMeasure and stay null until the first layout.
     */
    private var strokeShader: Shader? = null
    private var fillShader: Shader? = null

    private var viewPager: ViewPager2? = null

    private val textSize: Float
    private val tabPadding: Float
    private val textBaselineOffset: Float

    private val highlightColor: Int
    private val gradientStartColor: Int
    private val gradientEndColor: Int
    private val textColor: Int

    init {
        textSize = context.resources.getDimensionPixelSize(MainTextResources.tabTextSize).toFloat()
        tabPadding = context.resources.getDimensionPixelSize(MainTextResources.tabPadding).toFloat()
        textBaselineOffset = context.resources.getDimensionPixelSize(DimenIds.textBaselineOffset).toFloat()

        highlightColor = context.getColor(ColorIds.highlight)
        gradientStartColor = context.getColor(ColorIds.gradientStart)
        gradientEndColor = context.getColor(ColorIds.gradientEnd)
        textColor = ThemeUtils.getAttrColor(context, AttrIds.tabTextColor)
    }

    private val strokePaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        // The stroke straddles each glyph outline, and the fill pass drawn over it hides the inner
        // half, so doubling leaves the configured width visible outside the letters.
        this.strokeWidth = context.resources.getDimensionPixelSize(DimenIds.tabTextStrokeWidth).toFloat() * 2
        this.isAntiAlias = true
        this.textSize = this@MainTabLayout.textSize
        this.textAlign = Paint.Align.CENTER
        this.typeface = Typeface.create(Typeface.DEFAULT, 500, false)
    }

    /**
     * Used only for the highlight overlay drawn in drawHighlightedTexts; its alpha is rewritten
     * before every draw.
     */
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        this.isAntiAlias = true
        this.textSize = this@MainTabLayout.textSize
        this.textAlign = Paint.Align.CENTER
        this.color = textColor
        this.typeface = Typeface.create(Typeface.DEFAULT, 500, false)
    }

    private val tabTexts: ArrayList<String> = arrayListOf()

    private val scroller = Scroller(context)

    /**
     * Holds the Scroller's last currX. computeScroll shifts the Rects by the difference from the
     * new currX, so each frame moves them only by the newly scrolled amount.
     */
    private var scrollOffset = 0f // offset from last scroll position

    // gesture detector

    private val gestureDetector = GestureDetector(context, TabGestureListener())

    // texts coordinate info

    private val originalTabRects = hashMapOf<Int, Rect>()
    /**
     * Current on-screen bounds keyed by tab index from 0, moved in place by scrolling.
     * originalTabRects keeps the layout-time copies, and textRects receives each label's drawn
     * text box in onDraw.
     */
    private val tabRects = hashMapOf<Int, Rect>()
    private val textRects = hashMapOf<Int, Rect>()
    /**
     * rightNeighborAlpha is the highlight alpha for the tab at leftNeighborIndex; onDraw
     * recomputes both every frame.
     */
    private var rightNeighborAlpha = 0f
    private var currentTabAlpha = 0f
    /**
     * Set by scrollToTab and cleared by computeScroll after it updates the pager, so the pager
     * changes only once per snap.
     */
    private var pendingPagerSync = false
    private val textBounds = Rect()

    private var lastMeasuredWidth = 0
    private var lastMeasuredHeight = 0

    private var leftNeighborIndex = -1
    private var currentTabIndex = -1
    /**
     * -1 means unset. While it is negative and there is more than one tab, onDraw draws nothing.
     */
    private var pendingTabIndex = -1

    // talkback
    private var accessibilityHelper: MainTabAccessibilityHelper? = MainTabAccessibilityHelper(this)
    /**
     * Compared with the newly snapped tab so that haptic feedback fires only when the selection
     * changes.
     */
    private var lastSelectedIndex = -1

    init {
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper)
    }

    /**
     * With tab null, it snaps to whichever Rect contains the view center; otherwise it snaps to
     * the given tab. For example, width 1080 puts the center at 540, and a tab centered at 700
     * gives a distance of 160. computeScroll then applies deltas totalling -160, bringing that
     * tab's center to 540.
     */
    private fun scrollToTab(tab: Int?) {
        var curPosition = -1
        val scrollXPos = measuredWidth / 2
        val scrollYPos = measuredHeight / 2
        var shortestDistance = 0

        tabRects.forEach { (position, rect) ->
            if (tab == null) {
                if (!rect.contains(scrollXPos, scrollYPos)) return@forEach

                curPosition = position
                val scrollDistance = rect.centerX() - scrollXPos
                shortestDistance = scrollDistance
            } else if (position == tab) {
                curPosition = position
                val scrollDistance = rect.centerX() - scrollXPos
                shortestDistance = scrollDistance
            }
        }

        // This fallback also covers a tab index that has no Rect. If the first tab sits right of
        // center, the strip was dragged past its start, so it snaps to 0; otherwise it snaps to
        // the last tab.
        if (curPosition == -1 && tabRects.isNotEmpty()) {
            // when scrolled past either end, no tab covers the center and curPosition == -1
            // in this case, snap to the nearest end tab
            val firstRect = tabRects[0]!!
            curPosition = if (firstRect.centerX() > scrollXPos) {
                // first tab is right of the center
                0
            } else {
                tabRects.size - 1
            }
            shortestDistance = tabRects[curPosition]!!.centerX() - scrollXPos
        }

        val widthOffset = shortestDistance
        scroller.startScroll(0, 0, widthOffset, 0)

        if (lastSelectedIndex != curPosition) {
            // haptic feedback when the selected tab changes
            performHapticFeedback(303, 0)
        }
        lastSelectedIndex = curPosition

        // The Scroller always starts at x 0, so the offset is reset so that the first
        // computeScroll delta is measured from 0.
        scrollOffset = 0f

        postInvalidate()
        // computeScroll then gives the pager currentTabIndex, which onDraw derives from whatever
        // tab lies under the center after the last frame, not from curPosition.
        pendingPagerSync = true
        sendTabAccessibilityEvent(lastSelectedIndex)
        accessibilityHelper?.invalidateRoot()
    }

    /**
     * Runs after onDraw has set the indices and alphas, and overlays theme-colored text on the
     * gradient labels. The centered tab fades out as its neighbor fades in, and both alphas always
     * sum to 1.
     */
    private fun drawHighlightedTexts(canvas: Canvas) {
        tabRects.forEach { (position, rect) ->
            val text = tabTexts[position]
            textPaint.getTextBounds(text, 0, text.length, textBounds)

            if (currentTabIndex == position && currentTabAlpha != 0f) {
                textPaint.alpha = (currentTabAlpha * 255).toInt()
                canvas.drawText(
                    text,
                    rect.centerX().toFloat(),
                    rect.centerY().toFloat() + textBounds.height() / 2 - textBaselineOffset,
                    textPaint
                )
            }

            if (leftNeighborIndex == position && rightNeighborAlpha != 0f) {
                textPaint.alpha = (rightNeighborAlpha * 255).toInt()
                canvas.drawText(
                    text,
                    rect.centerX().toFloat(),
                    rect.centerY().toFloat() + textBounds.height() / 2 - textBaselineOffset,
                    textPaint
                )
            }
        }
    }

    private inner class TabGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true reports ACTION_DOWN as consumed through onTouchEvent, which keeps the
         * rest of the gesture coming to this view.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onScroll(
            start: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceX is the previous x minus the current x, so offsetting by its negation makes
            // the labels follow the finger.
            tabRects.forEach { (position, rect) ->
                rect.offset(-distanceX.toInt(), 0)
            }
            postInvalidate()
            return super.onScroll(start, e2, distanceX, distanceY)
        }

        /**
         * onTouchEvent has already started a snap on ACTION_UP. scrollToTab here restarts the
         * Scroller from 0, so a tapped tab replaces that snap before any frame runs. The inline
         * forEach returns at the first matching Rect.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            tabRects.forEach { (position, rect) ->
                if (rect.contains(e.x.toInt(), e.y.toInt())) {
                    scrollToTab(position)
                    return super.onSingleTapUp(e)
                }
            }
            return super.onSingleTapUp(e)
        }
    }

    private fun sendTabAccessibilityEvent(tabIndex: Int) {
        if (tabIndex !in tabTexts.indices) {
            return
        }

        val virtualId = accessibilityHelper?.getVirtualIdForTab(tabIndex)
        if (virtualId == -1 || virtualId == null) {
            // accessibilityHelper is not ready or id not set
            return
        }

        accessibilityHelper?.sendEventForVirtualView(virtualId, AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    /**
     * Jumps without animation: every Rect moves by the amount that centers the target. For
     * example, width 1080 with the target centered at 300 moves all Rects right by 240. An index
     * with no Rect moves nothing but is still recorded as current.
     */
    private fun setToIndex(toIndex: Int) {
        val widthOffset = tabRects[toIndex]?.let { measuredWidth / 2 - it.centerX() } ?: 0
        tabRects.forEach { (_, rect) ->
            rect.offset(widthOffset, 0)
        }
        postInvalidate()
        currentTabIndex = toIndex
        lastSelectedIndex = toIndex
        sendTabAccessibilityEvent(toIndex)
        // update accessibility delegate virtual nodes
        accessibilityHelper?.invalidateRoot()
    }

    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            val newOffset = scroller.currX.toFloat()
            val delta = scrollOffset - newOffset
            scrollOffset = newOffset
            // The delta is the old offset minus currX, which is negative for a positive scroll
            // distance, so the Rects move left toward the target. Each delta is truncated to whole
            // pixels.
            tabRects.forEach { (position, rect) -> rect.offset(delta.toInt(), 0) }
            postInvalidate()
            accessibilityHelper?.invalidateRoot()
        }
        if (pendingPagerSync && scroller.isFinished) {
            // Runs only after the animation ends, and moves the pager without its own smooth
            // scroll.
            viewPager?.setCurrentItem(currentTabIndex, false)
            pendingPagerSync = false
        }
    }

    fun setupWithViewPager(viewPager: ViewPager2?) {
        this.viewPager = viewPager
    }

    override fun dispatchHoverEvent(event: MotionEvent?): Boolean {
        // Hover events from explore-by-touch go to the accessibility helper first; only the ones
        // it does not consume reach the default handling.
        if (event?.let { accessibilityHelper?.dispatchHoverEvent(it) } == true) {
            return true
        }
        return super.dispatchHoverEvent(event)
    }

    fun getCurrentTabIndex(): Int {
        return currentTabIndex
    }

    fun isScrolling(): Boolean {
        // A single tab never reports scrolling.
        return tabRects.size > 1 && !scroller.isFinished
    }

    fun scrollToNeighbor(offset: Float) {
        if (isEnabled) {
            // A negative offset selects the next tab and a positive one the previous. Indices with
            // no Rect, and any call while disabled, are ignored.
            val tabIndex = if (offset < 0) currentTabIndex + 1 else currentTabIndex - 1
            if (tabRects.containsKey(tabIndex)) {
                scrollToTab(tabIndex)
            }
        }
    }

    fun clearPendingIndex() {
        // With more than one tab, onDraw stays blank until setCurrentTabIndex sets an index again.
        pendingTabIndex = -1
        invalidate()
    }

    /**
     * Each frame allocates one text Rect per tab.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // with more than one tab, nothing is drawn until an index has been set
        if (tabRects.size > 1 && pendingTabIndex < 0) {
            return
        }
        val xCenter = measuredWidth / 2
        val yCenter = measuredHeight / 2

        leftNeighborIndex = -1
        rightNeighborAlpha = 0f
        currentTabIndex = -1
        currentTabAlpha = 0f

        tabRects.forEach { (position, rect) ->
            if (rect.contains(xCenter, yCenter)) {
                // Ranges from -0.5 to 0.5 while the Rect contains the center. For example, a width
                // of 200 centered at 590 with xCenter 540 gives 50/100/2 = 0.25, so the current
                // alpha is 0.75 and tab position-1 is highlighted at 0.25.
                val midItemScale = (rect.centerX() - xCenter).toFloat() / (rect.width() / 2f) / 2
                currentTabIndex = position
                currentTabAlpha = 1 - abs(midItemScale)
                leftNeighborIndex = if (midItemScale > 0) {
                    position - 1
                } else {
                    position + 1
                }
                rightNeighborAlpha = abs(midItemScale)
            }

            val text = tabTexts[position]
            strokePaint.getTextBounds(text, 0, text.length, textBounds)
            // draw stroke
            strokePaint.style = Paint.Style.STROKE
            // strokePaint is shared by both passes, so its style and shader are set again for
            // every tab.
            strokePaint.setShader(strokeShader)
            canvas.drawText(
                text,
                rect.centerX().toFloat(),
                rect.centerY().toFloat() + textBounds.height() / 2 - textBaselineOffset,
                strokePaint
            )

            // draw fill
            strokePaint.setStyle(Paint.Style.FILL)
            strokePaint.setShader(fillShader)
            canvas.drawText(
                text,
                rect.centerX().toFloat(),
                rect.centerY().toFloat() + textBounds.height() / 2 - textBaselineOffset,
                strokePaint
            )
            val width = strokePaint.measureText(text)
            // The text box is horizontally centered on the Rect with the measured text width, and
            // spans half the text height above and below the drawn baseline.
            textRects[position] = Rect(
                (rect.centerX().toFloat() - width / 2).toInt(),
                (rect.centerY().toFloat() + textBounds.height() / 2 - textBaselineOffset).toInt() - textBounds.height() / 2,
                (rect.centerX().toFloat() + width / 2).toInt(),
                (rect.centerY().toFloat() + textBounds.height() / 2 - textBaselineOffset).toInt() + textBounds.height() / 2
            )
        }

        drawHighlightedTexts(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        val height = measuredHeight
        // The Rects are rebuilt only when the measured size changes. A rebuild re-centers the
        // first tab whatever the current selection, and a tab list set later is laid out only on
        // the next size change.
        if (lastMeasuredWidth == width && lastMeasuredHeight == height) {
            LogUtils2.logWarn("MainTabLayout", "on measure, no change!")
            return
        }
        lastMeasuredWidth = width
        lastMeasuredHeight = height

        tabRects.clear()
        textRects.clear()
        originalTabRects.clear()
        var left = 0
        var index = 0
        for (text in tabTexts) {
            val rect = Rect()
            strokePaint.getTextBounds(text, 0, text.length, rect)
            rect.set(0, 0, rect.width(), measuredHeight)
            // The negative inset widens the text bounds by the padding. For example, a text width
            // of 120 with padding 40 gives a 160-wide tab; at view width 1080, the first tab then
            // spans 460 to 620 and the next starts at 620.
            rect.inset(-tabPadding.toInt() / 2, 0)
            if (left == 0) {
                left = measuredWidth / 2 - rect.width() / 2
            }
            rect.offsetTo(left, 0)
            left = rect.right
            tabRects[index] = rect
            originalTabRects[index] = Rect(rect)
            index++

            // gradient of the stroke & fill
            strokeShader =
                LinearGradient(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    intArrayOf(gradientStartColor, highlightColor, highlightColor, gradientStartColor),
                    STOPS,
                    Shader.TileMode.CLAMP
                )
            fillShader =
                LinearGradient(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    intArrayOf(gradientStartColor, gradientEndColor, gradientEndColor, gradientStartColor),
                    STOPS,
                    Shader.TileMode.CLAMP
                )
        }
        // refresh the accessibility items for the new tab bounds
        accessibilityHelper?.updateTabItems(tabRects, tabTexts)
    }

    companion object {
        /**
         * Gradient stops shared by both shaders, in fractions of the view width.
         */
        private val STOPS = floatArrayOf(0f, 0.1f, 0.9f, 1.0f)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Any release or cancel snaps to the tab under the center, and this happens
                    // before the detector sees the event.
                    scrollToTab(null)
                }
            }
            return gestureDetector.onTouchEvent(it)
        }

        return super.onTouchEvent(event)
    }

    fun setCurrentTabIndex(index: Int) {
        // Posted to the UI thread's queue, so a call made before the first layout pass can find
        // the Rects built by onMeasure.
        post {
            pendingTabIndex = index
            setToIndex(index)
        }
    }

    fun setTabList(tabTextList: List<String>) {
        // Only replaces the labels; it neither requests layout nor redraws.
        tabTexts.clear()
        tabTexts.addAll(tabTextList)
    }
}
