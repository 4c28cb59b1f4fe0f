/*
 * Behavior for an AppBarLayout that never takes part in nested scrolling itself but uses the start
 * of a nested scroll to hook the scrolling view. It then fades in the divider_line view and widens
 * it as content slides under the bar. On the first accepted start it records the bar height and
 * the window-Y thresholds. Each later scroll event runs updateDividerLayout, which reads the
 * window Y of the target's first visible child and maps it to an alpha and a horizontal margin.
 * The thresholds stay fixed after that first capture.
 */
package com.coloros.ocrscanner.base.behavior

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.ocrscanner.R
import com.oplus.scanner.common.utils.ClickUtils as FastClickGuard
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * 关联RecyclerView或ListView滑动接管分割线显示[R.id.divider_line]处理
 * @param context Context
 * @param attrs AttributeSet?
 */
@Suppress("DEPRECATION", "EXTENSION_SHADOWED_BY_MEMBER")
class SecondToolbarBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<AppBarLayout>(context, attrs),
    AbsListView.OnScrollListener {
    private val resources = context.resources
    private var toolbarAlpha = 0.0f
    private var marginRatio = 0.0f
    private var dividerView: View? = null

    private var scrollTarget: View? = null
    private var scrollChild: View? = null
    private var dividerLayoutParams: AppBarLayout.LayoutParams? = null
    /**
     * Window Y of the tracked child; every threshold comparison uses this value.
     */
    private var windowY: Int = 0
    private var scrollOffset: Int = 0
    private var dividerOffset: Int = 0
    // 原始头布局高度
    private var appBarHeight: Int = 0
    // 过程中的交界点
    private var toolbarFadeStart: Int = 0
    /**
     * Together with dividerEndY, this bounds the window-Y band in which the divider margin shrinks
     * from horizontalMargin to zero.
     */
    private var dividerStartY: Int = 0
    private var dividerEndY: Int = 0
    /**
     * Reused output array for getLocationInWindow; index 1 holds the Y coordinate.
     */
    private val location = IntArray(2)
    private var horizontalMargin = resources.getDimensionPixelOffset(R.dimen.dp_24)
    private var alphaRangeOffset = resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
    private var dividerWidthOffset = resources.getDimensionPixelOffset(R.dimen.divider_width_change_offset)

    override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        updateDividerLayout()
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {}

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        // Bit 2 is the vertical axis; the start also requires the bar to be at least as tall as
        // the space the target leaves in the coordinator.
        val nestedScroll =
            nestedScrollAxes and 2 != 0 && coordinatorLayout.height - directTargetChild.height <= child.height
        if (FastClickGuard.isFastClick()) {
            return false
        }
        if (!nestedScroll) {
            return false
        }

        // appBarHeight doubles as an init flag, so the geometry and scrollTarget come only from
        // the first accepted start.
        if (this.appBarHeight <= 0) {
            this.appBarHeight = child.measuredHeight
            this.scrollTarget = target
            dividerView = child.findViewById(R.id.divider_line)
            dividerLayoutParams = dividerView?.layoutParams as AppBarLayout.LayoutParams?
            this.dividerEndY =
                this.appBarHeight - this.resources.getDimensionPixelOffset(R.dimen.divider_width_start_count_offset)
            // Example: a bar height of 200 with a start-count offset of 10 and a width offset of
            // 30 gives an end of 190 and a start of 160.
            this.dividerStartY =
                this.dividerEndY - this.dividerWidthOffset
            this.toolbarFadeStart = this.appBarHeight - this.alphaRangeOffset
        }

        // API 23 and above use the View scroll-change listener, which replaces any earlier one;
        // older versions fall back to list or RecyclerView listeners.
        if (Build.VERSION.SDK_INT >= 23) {
            target.setOnScrollChangeListener { _, _, _, _, _ ->
                updateDividerLayout()
            }
        } else if (target is AbsListView) {
            target.setOnScrollListener(this)
        } else if (target is COUIRecyclerView) {
            target.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateDividerLayout()
                }
            })
        }
        // Returning false leaves the bar unscrolled; only the listener hookup matters here.
        return false
    }

    private fun updateDividerLayout() {
        // Tracks the first visible child when the target is a ViewGroup, otherwise the target
        // itself, so the measured Y follows the content's top.
        this.scrollChild = this.scrollTarget
        if (this.scrollChild is ViewGroup) {
            val viewGroup = this.scrollChild as ViewGroup
            if (viewGroup.childCount > 0) {
                for (i in 0 until viewGroup.childCount) {
                    if (viewGroup.getChildAt(i).visibility == View.VISIBLE) {
                        this.scrollChild = viewGroup.getChildAt(i)
                        break
                    }
                }
            }
        }
        scrollChild?.getLocationInWindow(this.location)
        this.windowY = this.location[1]
        // The alpha offset is clamped to the range 0 to alphaRangeOffset: it is 0 below the bar's
        // bottom and full above the fade start.
        if (this.windowY < this.toolbarFadeStart) {
            this.scrollOffset = this.alphaRangeOffset
        } else if (this.windowY > this.appBarHeight) {
            this.scrollOffset = 0
        } else {
            this.scrollOffset = this.appBarHeight - this.windowY
        }
        this.dividerOffset = this.scrollOffset
        if (this.windowY <= this.toolbarFadeStart) {
            this.dividerView?.alpha = 1.0f
        } else {
            // Example: bar height 200, range 40 and window Y 180 give an offset of 20 and an alpha
            // of 0.5.
            this.toolbarAlpha = abs(this.scrollOffset.toFloat()) / this.alphaRangeOffset
            this.dividerView?.alpha = this.toolbarAlpha
        }
        if (this.windowY < this.dividerStartY) {
            this.scrollOffset = this.dividerWidthOffset
        } else if (this.windowY > this.dividerEndY) {
            this.scrollOffset = 0
        } else {
            this.scrollOffset = this.dividerEndY - this.windowY
        }
        this.dividerOffset = this.scrollOffset
        // The ratio is 1 above dividerStartY (zero margin, full width) and 0 below dividerEndY
        // (full margin); with the earlier numbers, window Y 175 gives 0.5 and half the margin on
        // each side.
        this.marginRatio = abs(this.scrollOffset.toFloat()) / this.dividerWidthOffset.toFloat()
        this.dividerLayoutParams?.setMargins( ((this.horizontalMargin.toFloat() * (1.0f - this.marginRatio)).toInt()), this.dividerLayoutParams?.topMargin!!, ((this.horizontalMargin.toFloat() * (1.0f - this.marginRatio)).toInt()), this.dividerLayoutParams!!.bottomMargin)
        // Assigning the params again requests a layout, so the new margins apply.
        this.dividerView?.layoutParams = this.dividerLayoutParams
    }
}
