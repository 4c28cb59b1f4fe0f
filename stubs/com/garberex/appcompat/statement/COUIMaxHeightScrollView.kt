// Stand-in for the UI kit's COUIMaxHeightScrollView: a NestedScrollView that can be capped in height.
package com.garberex.appcompat.statement

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

open class COUIMaxHeightScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    private var maxHeight = 0

    /** Caps the measured height; 0 leaves it uncapped. */
    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, spec)
    }
}
