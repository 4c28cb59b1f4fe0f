/*
 * Shows a drawable in place of a run of text. The line's height is taken from the drawable's
 * bounds, and the drawable is centred in that line. getSize and chooseHeight reshape the font
 * metrics around those bounds once the drawable has content. Until then they fall back to plain
 * text, and the drawable is asked to update from a width and text size. draw makes a last update
 * attempt using the canvas width. The mutable hidden flag makes every entry point take no space
 * and draw nothing.
 */
package app.markdown.span3

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.LineHeightSpan
import app.markdown.span.BaseMarkdownSpan
import app.markdown.span.ScalableDrawable
import app.markdown.util.SpanUtils
import com.oplus.scanner.markdown.core.MarkdownTheme

class DrawableLineSpan(
    theme: MarkdownTheme,
    drawableSource: DrawableSource,
    private val tintColor: Int,
    private val width: Int,
    private val textSize: Float,
    private var hidden: Boolean
) : BaseMarkdownSpan(theme, drawableSource, 2, false), LineHeightSpan {

    private val imageDrawable: ScalableDrawable = drawableSource

    // Centres the line on the drawable, growing it when the drawable is taller than the text
    private fun adjustFontMetrics(fmi: Paint.FontMetricsInt?, rectF: Rect) {
        fmi?.apply {
            val lineBottom = fmi.bottom
            val ascent = Math.abs(fmi.top - fmi.ascent)
            val descent = fmi.bottom - fmi.descent
            val multi = lineBottom - fmi.top
            // Worked case: with top -20, ascent -16, descent 4 and bottom 6, the padding is 4
            // above and 2 below, so centerOffset is 3, multi is 26 and textHeight is 7.
            val centerOffset = ((ascent + descent).toDouble() / 2.0).toInt()
            val multi2 = multi / 2
            val textHeight = multi2 - fmi.bottom
            var halfHeight = multi2
            val height = rectF.bottom - rectF.top
            // Continuing the case, a 40-pixel drawable makes halfHeight 20, giving ascent -30 and
            // descent 10, a 40-pixel line; a 10-pixel drawable keeps halfHeight 13, giving -23 and
            // 3, the original 26.
            if (multi < height) {
                halfHeight = height / 2
            }
            fmi.ascent = -(textHeight + halfHeight + centerOffset)
            fmi.descent = (halfHeight - textHeight) - centerOffset
            // top and bottom are set equal to ascent and descent, so no extra padding is left
            // above or below.
            fmi.top = fmi.ascent
            fmi.bottom = fmi.descent
        }
    }

    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fontMetricsInt: Paint.FontMetricsInt
    ) {
        if (hidden) return
        val drawable = imageDrawable
        // Without content, the update uses the constructor's width and text size, and this pass
        // leaves the metrics untouched.
        if (drawable.hasDrawable()) {
            adjustFontMetrics(fontMetricsInt, drawable.getBounds())
        } else {
            drawable.update(width, textSize)
        }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (hidden) return
        var drawable = imageDrawable
        if (!drawable.hasDrawable()) {
            // Unlike chooseHeight, this update uses the width SpanUtils reports for the canvas and
            // the paint's current text size.
            val width = SpanUtils.availableWidth(canvas, text)
            drawable.update(width, paint.textSize)
            drawable = imageDrawable
        }
        if (drawable.hasDrawable()) {
            val drawableTop = bottom - drawable.getBounds().bottom
            val save = canvas.save()
            try {
                // Centres the drawable between top and bottom: with top 0, bottom 40 and bounds 0
                // to 30, drawableTop is 10, and the shift is 5, so the drawable spans 5 to 35.
                canvas.translate(x, (drawableTop - ((bottom - top) - drawable.getBounds().height()) / 2).toFloat())
                drawable.draw(canvas)
            } finally {
                // Restoring in finally keeps the translation from reaching later spans, even if
                // drawing throws.
                canvas.restoreToCount(save)
            }
            return
        }
        // Fallback when the drawable still has no content: the covered text is drawn at the base
        // class's baseline.
        canvas.drawText(text, start, end, x, textBaseline(top, bottom, paint), paint)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fmi: Paint.FontMetricsInt?
    ): Int {
        if (hidden) return 0

        val drawable = imageDrawable
        if (drawable.hasDrawable()) {
            val drawableBounds = drawable.getBounds()
            adjustFontMetrics(fmi, drawableBounds)
            // The width is bounds.right rather than the bounds' width, so a left offset in the
            // bounds adds space before the drawable.
            return drawableBounds.right
        }
        // Adds 0.5 before truncating to round the width, so 12.6 becomes 13.
        return (paint.measureText(text, start, end) + 0.5f).toInt()
    }
}
