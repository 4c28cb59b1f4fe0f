package com.oplus.scanner.ui.translate.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * TextView that always reports itself as focused and selected, so that
 * marquee scrolling keeps running regardless of the actual focus state.
 */
@SuppressLint("AppCompatCustomView")
class MarqueeTextView(context: Context, attributes: AttributeSet) :
    TextView(context, attributes) {
    /**
     * Scrolling still needs ellipsize set to marquee and single-line text; these overrides alone
     * start no marquee.
     */
    override fun isFocused(): Boolean {
        return true
    }

    override fun isSelected(): Boolean {
        return true
    }
}
