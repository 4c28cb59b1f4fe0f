/*
 * Renders a clickable link with no underline and opens it through the resolver, except when the
 * touch is judged to be a long press. The press start time lives in the companion, so one value
 * set by outside code through setLastPressTime is shared by every instance. A separate per-span
 * flag, set through setLongPressed, lowers the drawn color's alpha until a long-press click clears
 * it. For the long-press check to work, the press time must be recorded before onClick runs.
 */
package app.markdown.span2

import android.os.SystemClock
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.ui.link.LinkResolver
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.markdown.core.MarkdownTheme

 class DashedUnderlineLinkSpan(
    private val theme: MarkdownTheme,
    private val link: String,
    private val resolver: LinkResolver
) : ClickableSpan() {
    companion object {
        fun setLastPressTime(value: Long) {
            lastPressTime = value
        }

        /**
         * Zero means no press has been recorded, and isLongPress treats that as a short press.
         */
        private var lastPressTime = 0L
    }

    private val longPressTimeout = ViewConfiguration.getLongPressTimeout()
    private var longPressed = false

    private fun isLongPress(): Boolean {
        val current = SystemClock.elapsedRealtime()
        val interval = current - lastPressTime
        // The long-press timeout is raised to at least 400 ms. Example: timeout 500 and a press at
        // 1000 make a click at 1600 a long press (600 ≥ 500), while a click at 1400 is not.
        val timeout = longPressTimeout.coerceAtLeast(400)
        return lastPressTime > 0 && interval >= timeout
    }

    fun adjustColorAlpha(color: Int): Int {
        if (!longPressed) {
            return color
        }
        // Keeps the RGB channels and sets the alpha to 77 of 255, so the link is drawn faded while
        // it is marked as long-pressed.
        return ColorUtils.setAlphaComponent(color, 77)
    }

    fun setLongPressed(pressed: Boolean) {
        longPressed = pressed
    }

    override fun onClick(widget: View) {
        if (isLongPress()) {
            // The flag is cleared and the widget invalidated so the next draw restores full color;
            // the link is not resolved.
            longPressed = false
            widget.invalidate()
            LogUtils2.logDebug("DashedUnderlineLinkSpan", "onClick long press")
            return
        }
        resolver.resolve(widget, link)

        if (widget is TextView) {
            val spanned = widget.text as? Spanned
            if (spanned != null) {
                val spanStart = spanned.getSpanStart(this)
                val spanEnd = spanned.getSpanEnd(this)

                // When the span is no longer attached to the text, this branch only logs; the link
                // has already been resolved above.
                if (spanStart == -1 || spanEnd == -1) {
                    LogUtils2.logDebug("DashedUnderlineLinkSpan", "onClick spanStart or spanEnd is -1")
                    return
                }
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        // The paint's incoming color is passed through adjustColorAlpha, so only the alpha changes
        // and only while long-pressed.
        ds.color = adjustColorAlpha(ds.color)
    }
}
