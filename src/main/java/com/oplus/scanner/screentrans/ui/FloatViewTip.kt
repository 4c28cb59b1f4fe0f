package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A hint floating over the screen translation overlay (how to pick a zone); the first input
 * event takes it away (see [dismissFloatViewTip]).
 */
class FloatViewTip(context: Context, private val parent: ViewGroup, textResId: Int) {

    private val view = TextView(context).apply {
        setText(textResId)
        setTextColor(Color.WHITE)
        val padding = (context.resources.displayMetrics.density * 12).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        background = GradientDrawable().apply {
            setColor(TIP_COLOR)
            cornerRadius = padding.toFloat()
        }
    }

    init {
        parent.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    val isShowing: Boolean
        get() = view.parent != null

    fun dismiss() {
        parent.removeView(view)
    }

    private companion object {
        private val TIP_COLOR = Color.argb(0xCC, 0x20, 0x20, 0x20)
    }
}
