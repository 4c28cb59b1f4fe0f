/*
 * Always reports itself as focused and selected, so marquee scrolling can run without the view
 * really holding focus or selection.
 */
package com.oplus.scanner.unit.translate.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 *@Description 使实现跑马灯还需要 setSelected(true) or setFocusable()
 */
class MarqueeTextView(context: Context, attributes: AttributeSet) :
        TextView(context, attributes) {

    override fun isFocused(): Boolean {
        return true
    }

    override fun isSelected(): Boolean {
        return true
    }
}
