/*
 * A round image view made square by passing the width spec as the height spec too, so its height
 * follows its width.
 */
package com.oplus.scanner.common.core.widgets

import android.content.Context
import android.util.AttributeSet
import com.garberex.appcompat.imageview.COUIRoundImageView

class SquareRoundImageView(context: Context, attr: AttributeSet) :
    COUIRoundImageView(context, attr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
