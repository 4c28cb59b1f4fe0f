// Stand-in for the UI kit's COUIToolTips: a PopupWindow that shows a short text next to an anchor view.
package com.garberex.appcompat.tooltips

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

open class COUIToolTips(private val context: Context) : PopupWindow(context) {
    private val textView = TextView(context).apply {
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setTextColor(0xFFFFFFFF.toInt())
        background = GradientDrawable().apply {
            cornerRadius = 8 * context.resources.displayMetrics.density
            setColor(0xE6333333.toInt())
        }
    }

    init {
        contentView = textView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(null)
    }

    fun setContent(content: CharSequence?) {
        textView.text = content
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        isOutsideTouchable = dismiss
        isFocusable = dismiss
    }

    /** Shows the tip beside the anchor: 4 below it, 128 above it, otherwise below. */
    fun showWithDirection(anchor: View, direction: Int) {
        if (anchor.windowToken == null) return
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val xOff = (anchor.width - textView.measuredWidth) / 2
        if (direction == 128) showAsDropDown(anchor, xOff, -anchor.height - textView.measuredHeight, Gravity.START)
        else showAsDropDown(anchor, xOff, 0, Gravity.START)
    }
}
