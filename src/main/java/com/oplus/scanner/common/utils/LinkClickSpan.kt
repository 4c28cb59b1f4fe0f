/*
 * Text span that draws links in the theme's link color without an underline, and lowers the alpha
 * to 77 (about 30%) while pressed. It also stores a last-click time for callers to read and set.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.text.TextPaint
import android.view.View
import androidx.core.graphics.ColorUtils
import app.resources3.AttrIds
import span.ActionSpan
import theme.ThemeUtils

class LinkClickSpan(private val context: Context) : ActionSpan(context) {

    companion object

    private var lastClickTime = 0L

    private var pressed = false

    /**
     * The time is only stored here; nothing in this class compares it.
     */
    fun getClickTime(): Long {
        return lastClickTime
    }

    fun setClickTime(clickTime: Long) {
        this.lastClickTime = clickTime
    }

    override fun onClick(widget: View) {
        super.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        var linkColor = ThemeUtils.getAttrColor(context, AttrIds.linkColor)
        if (pressed) {
            linkColor = ColorUtils.setAlphaComponent(linkColor, 77) // 0.3 * 255
        }
        ds.color = linkColor
    }
}
