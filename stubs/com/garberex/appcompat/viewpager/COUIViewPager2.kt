// Stand-in for the UI kit's COUIViewPager2: a view holding an AndroidX ViewPager2 (which is final) and passing its calls on;
// like the kit's pager, its first child is the RecyclerView of the pages.
package com.garberex.appcompat.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

open class COUIViewPager2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    val viewPager: ViewPager2 = ViewPager2(context)

    /** The pager's inner RecyclerView. */
    private val e: RecyclerView

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        e = viewPager.getChildAt(0) as RecyclerView
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewPager.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            View.resolveSize(viewPager.measuredWidth, widthMeasureSpec),
            View.resolveSize(viewPager.measuredHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        viewPager.layout(0, 0, r - l, b - t)
    }

    /** The first child is the pages' RecyclerView, as in the kit's pager. */
    override fun getChildAt(index: Int): View? = if (index == 0) e else super.getChildAt(index)

    var adapter: RecyclerView.Adapter<*>?
        get() = viewPager.adapter
        set(value) { viewPager.adapter = value }

    var currentItem: Int
        get() = viewPager.currentItem
        set(value) { viewPager.currentItem = value }

    var offscreenPageLimit: Int
        get() = viewPager.offscreenPageLimit
        set(value) { viewPager.offscreenPageLimit = value }

    var orientation: Int
        get() = viewPager.orientation
        set(value) { viewPager.orientation = value }

    var isUserInputEnabled: Boolean
        get() = viewPager.isUserInputEnabled
        set(value) { viewPager.isUserInputEnabled = value }

    fun setCurrentItem(item: Int, smoothScroll: Boolean) = viewPager.setCurrentItem(item, smoothScroll)

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) =
        viewPager.registerOnPageChangeCallback(callback)

    fun unregisterOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) =
        viewPager.unregisterOnPageChangeCallback(callback)

    fun setPageTransformer(transformer: ViewPager2.PageTransformer?) = viewPager.setPageTransformer(transformer)

    fun q(item: Int, smoothScroll: Boolean) = setCurrentItem(item, smoothScroll)
    fun n(callback: ViewPager2.OnPageChangeCallback) = registerOnPageChangeCallback(callback)
    fun v(callback: ViewPager2.OnPageChangeCallback) = unregisterOnPageChangeCallback(callback)

    /** Re-applies the page transform after the pages changed. */
    fun o() = viewPager.requestTransform()
}
