// Stand-in for the UI kit's COUIPageIndicator: a row of page dots that follows a pager and reports taps on a dot.
package com.garberex.appcompat.indicator

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

open class COUIPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnDotClickListener {
        fun onClick(index: Int)
    }

    private var dotClickListener: OnDotClickListener? = null
    var currentPosition = 0
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setDotsCount(count: Int) {
        removeAllViews()
        val size = (6 * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            addView(View(context).apply {
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
                setOnClickListener { dotClickListener?.onClick(i) }
            }, LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        s(currentPosition.coerceAtMost((count - 1).coerceAtLeast(0)))
    }

    val dotsCount: Int
        get() = childCount

    /** Drops the last dot, after a page was removed. */
    fun L() {
        if (childCount > 0) setDotsCount(childCount - 1)
    }

    fun setOnDotClickListener(listener: OnDotClickListener?) { dotClickListener = listener }

    /** Marks the page at the position as current. */
    fun s(position: Int) {
        currentPosition = position
        for (i in 0 until childCount) {
            ((getChildAt(i).background) as? GradientDrawable)?.setColor(if (i == position) 0xFF2D40E9.toInt() else 0x33000000)
        }
    }

    /** Follows the pager while it scrolls. */
    fun r(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /** Follows the pager's scroll state. */
    fun q(state: Int) {}

    fun setCurrentPosition(position: Int) = s(position)

    fun onPageSelected(position: Int) = s(position)

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
        r(position, positionOffset, positionOffsetPixels)

    fun onPageScrollStateChanged(state: Int) = q(state)
}
