/*
 * Styles a quoted block. It reserves a leading margin of theme.quoteIndent() and fills each line
 * with theme.quoteColor from the margin's start to the canvas edge in the paragraph's direction.
 * Text is styled through the theme both when measuring and when drawing, so the measured width
 * matches the drawn text. Line heights are left as the font gives them.
 */
package app.markdown.span2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.TextPaint
import android.text.style.LeadingMarginSpan
import android.text.style.LineHeightSpan
import android.text.style.MetricAffectingSpan
import com.oplus.scanner.markdown.core.MarkdownTheme

class QuoteBarSpan(
    private val theme: MarkdownTheme
) : MetricAffectingSpan(),
    LeadingMarginSpan,
    LineHeightSpan {
    /**
     * Shared by every drawLeadingMargin call instead of being allocated for each line.
     */
    private val rect = newRect()
    private val paint = newPaint()

    /**
     * Leaves the font metrics unchanged.
     */
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanStartV: Int,
        v: Int,
        fm: Paint.FontMetricsInt
    ) {
    }

    override fun drawLeadingMargin(
        c: Canvas,
        p: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout
    ) {
        paint.style = Paint.Style.FILL
        // The color is taken from the line's paint each time, so the quote color follows that
        // paint.
        paint.color = theme.quoteColor(p)
        val left: Int
        val right: Int
        // Left-to-right fills from x to the canvas's right edge; right-to-left fills from x minus
        // the canvas width up to x. Example: width 1080 and x 1080 with dir -1 gives 0 to 1080.
        // Either way the fill covers more than the indent.
        if (dir > 0) {
            left = x
            right = c.width
        } else {
            left = x - c.width
            right = x
        }
        // The rectangle spans the line's full top-to-bottom height, so quote lines that follow one
        // another join without gaps.
        rect.set(left, top, right, bottom)
        c.drawRect(rect, paint)
    }

    override fun getLeadingMargin(first: Boolean): Int {
        return theme.quoteIndent()
    }

    override fun updateDrawState(ds: TextPaint) {
        applyTextStyle(ds)
    }

    override fun updateMeasureState(p: TextPaint) {
        applyTextStyle(p)
    }

    private fun applyTextStyle(textPaint: TextPaint) {
        theme.applyTextStyle(textPaint)
    }
}
