/*
 * Handles touches on TextViews: it gives DashedUnderlineLinkSpan a pressed state and routes taps
 * to ClickableSpan or FootnoteSpan. onTouchEvent first runs handleTouch. On ACTION_DOWN that marks
 * the dashed span under the finger as long-pressed, and on UP, CANCEL or OUTSIDE it clears the
 * mark. On ACTION_UP, onTouchEvent then maps the point to a text offset and dispatches the click.
 * Because this is a singleton object, the pressedSpan it tracks is shared by every TextView that
 * uses it.
 */
package app.text.links

import android.os.SystemClock
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import app.markdown.span2.DashedUnderlineLinkSpan
import app.markdown.span2.FootnoteSpan

object SpanLinkMovementMethod : LinkMovementMethod() {
    /**
     * The span currently shown as pressed; while it is non-null, later ACTION_DOWN events do not
     * mark another span.
     */
    private var pressedSpan: DashedUnderlineLinkSpan? = null

    private fun onPressDown(event: MotionEvent, view: TextView, spannable: Spannable): Boolean {
        var action = false
        val x = event.x.toInt()
        val y = event.y.toInt()
        val x2 = x - view.totalPaddingLeft
        val y2 = y - view.totalPaddingTop
        // Converts the touch point to layout coordinates: for x=50, totalPaddingLeft 10 and
        // scrollX 20, x3 is 60.
        val x3 = x2 + view.scrollX
        val y3 = y2 + view.scrollY
        val offset = view.layout.getOffsetForHorizontal(view.layout.getLineForVertical(y3), x3.toFloat())
        // 获取该位置下的所有 DashedUnderlineLinkSpan
        val spans = spannable.getSpans(offset, offset, DashedUnderlineLinkSpan::class.java)

        pressedSpan?.let {
            // do nothing
        } ?: let {
            if (spans.isNotEmpty()) {
                spans[0]?.let { span ->
                    action = true
                    span.setLongPressed(true)
                    if (span is DashedUnderlineLinkSpan) {
                        DashedUnderlineLinkSpan.setLastPressTime(SystemClock.elapsedRealtime())
                    }
                    view.invalidate()
                }
                pressedSpan = spans[0]
            }
        }

        // True only when a span was newly marked, which makes onTouchEvent skip the superclass for
        // this event.
        return action
    }

    private fun dispatchClick(
        view: TextView?,
        spans: Array<ClickableSpan>,
        spannable: Spannable,
        offset: Int,
        y: Int,
        clickView: TextView
    ) {
        // 获取第一个 Span 的范围
        val span = spans[0]
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)

        // 判断点击点是否在 Span 区域的垂直范围内
        val isInSpanYRange = isTouchInsideSpan(view, offset, start, end, y)
        // Clicks only when the offset lies within the first span's start..end, end included, and y
        // is not negative and falls within the view's measured height once scrollY is removed.
        if (isInSpanYRange) {
            span.onClick(clickView)
        }
        // The selection is cleared whether or not the click fired.
        Selection.removeSelection(spannable)
    }

    private fun handleTouch(event: MotionEvent, view: TextView, spannable: Spannable): Boolean {
        var flag = false
        if (event.action == MotionEvent.ACTION_DOWN) {
            flag = onPressDown(event, view, spannable)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_OUTSIDE) {
            pressedSpan?.let {
                it.setLongPressed(false)
                pressedSpan = null
                view.invalidate()
            }
            flag = false
        }

        return flag
    }

    private fun isTouchInsideSpan(view: TextView?, x: Int, start: Int, end: Int, y: Int): Boolean {
        return x in start..end && y - view!!.scrollY <= view.measuredHeight && y >= 0
    }

    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        var action = handleTouch(event, widget, buffer)
        if (event.action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val offset = widget.layout.getOffsetForHorizontal(widget.layout.getLineForVertical(y), x.toFloat())
            // 查找指定偏移量处的 ClickableSpan 数组
            val spans = buffer.getSpans(
                offset,
                offset,
                ClickableSpan::class.java
            )
            val footnoteSpans = buffer.getSpans(
                offset,
                offset,
                FootnoteSpan::class.java
            )
            if (spans.isNotEmpty()) {
                dispatchClick(
                    widget,
                    spans,
                    buffer,
                    offset,
                    y,
                    widget
                )
                // Returns false without calling the superclass, so LinkMovementMethod does not
                // handle this tap again.
                return false
            } else if (footnoteSpans.isNotEmpty()) {
                // Footnote spans are checked only when no ClickableSpan sits at the offset.
                footnoteSpans[0].handleClick(widget)
            } else {
                Selection.removeSelection(buffer)
            }
            // Forcing false sends every ACTION_UP except the ClickableSpan case on to the
            // superclass.
            action = false
        }

        return if (action) {
            false
        } else {
            super.onTouchEvent(widget, buffer, event)
        }
    }
}
