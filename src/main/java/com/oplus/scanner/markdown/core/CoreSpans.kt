package com.oplus.scanner.markdown.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan
import android.text.style.MetricAffectingSpan
import android.text.style.ReplacementSpan

/** Inline code: monospace text on a tinted background. */
class CodeSpan(private val theme: MarkdownTheme) : MetricAffectingSpan() {
    override fun updateMeasureState(paint: TextPaint) = theme.applyCodeTextStyle(paint)

    override fun updateDrawState(paint: TextPaint) {
        theme.applyCodeTextStyle(paint)
        paint.bgColor = theme.codeBackgroundColor(paint)
    }
}

/** A code block: monospace lines on a tinted full-width background, indented by the code margin. */
class CodeBlockSpan(private val theme: MarkdownTheme) : MetricAffectingSpan(), LeadingMarginSpan {
    private val rect = Rect()
    private val paint = Paint()

    override fun updateMeasureState(paint: TextPaint) = theme.applyCodeBlockTextStyle(paint)

    override fun updateDrawState(paint: TextPaint) = theme.applyCodeBlockTextStyle(paint)

    override fun getLeadingMargin(first: Boolean): Int = theme.codeBlockMargin()

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
    ) {
        paint.style = Paint.Style.FILL
        paint.color = theme.codeBlockBackgroundColor(p)
        if (dir > 0) rect.set(x, top, c.width, bottom) else rect.set(x - c.width, top, x, bottom)
        c.drawRect(rect, paint)
    }
}

/** A block quote: a bar in the leading margin. */
class BlockQuoteSpan(private val theme: MarkdownTheme) : LeadingMarginSpan {
    private val rect = Rect()
    private val paint = Paint()

    override fun getLeadingMargin(first: Boolean): Int = theme.blockMargin()

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
    ) {
        val width = theme.blockQuoteWidth()
        paint.style = Paint.Style.FILL
        paint.color = theme.blockQuoteColor(p)
        val left = x
        val right = x + dir * width
        rect.set(minOf(left, right), top, maxOf(left, right), bottom)
        c.drawRect(rect, paint)
    }
}

/**
 * A list item: a bullet (bullet lists) or "N." (ordered lists) in the leading margin of the
 * item's first line.
 */
class ListItemSpan(
    private val theme: MarkdownTheme,
    private val ordered: Boolean,
    private val number: Int
) : LeadingMarginSpan {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getLeadingMargin(first: Boolean): Int = theme.blockMargin()

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
    ) {
        if (!first || (text is Spanned && text.getSpanStart(this) != start)) return
        paint.set(p)
        paint.color = theme.listItemColor(p)
        val margin = theme.blockMargin()
        if (ordered) {
            val label = "$number."
            val width = paint.measureText(label)
            val left = if (dir > 0) x + margin - width - margin / 4f else x - margin + margin / 4f
            c.drawText(label, left, baseline.toFloat(), paint)
        } else {
            val side = theme.bulletWidth().coerceAtMost(margin / 2)
            val cx = if (dir > 0) x + margin / 2f else x - margin / 2f
            val cy = (top + bottom) / 2f
            paint.style = Paint.Style.FILL
            c.drawCircle(cx, cy, side / 2f, paint)
        }
    }
}

/** A thematic break: a line across the text width in place of its one character. */
class ThematicBreakSpan(private val theme: MarkdownTheme) : ReplacementSpan() {
    private val paint = Paint()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = 0

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int,
        bottom: Int, paint: Paint
    ) {
        this.paint.set(paint)
        this.paint.style = Paint.Style.FILL
        this.paint.color = theme.thematicBreakColor(paint)
        val height = theme.thematicBreakHeight(paint)
        val middle = (top + bottom) / 2
        canvas.drawRect(0f, (middle - height / 2).toFloat(), canvas.width.toFloat(), (middle + height - height / 2).toFloat(), this.paint)
    }
}

/** Draws a full-width line under a heading when the theme gives the break a height. */
class HeadingBreakSpan(private val theme: MarkdownTheme) : LineBackgroundSpan {
    private val paint = Paint()

    override fun drawBackground(
        canvas: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        val height = theme.headingBreakHeight()
        if (height <= 0 || (text is Spanned && text.getSpanEnd(this) > end)) return
        paint.style = Paint.Style.FILL
        paint.color = theme.headingBreakColor(p)
        canvas.drawRect(left.toFloat(), (bottom - height).toFloat(), right.toFloat(), bottom.toFloat(), paint)
    }
}
