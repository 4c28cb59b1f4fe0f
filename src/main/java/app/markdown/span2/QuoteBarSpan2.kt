/*
 * Styles text through the theme for the given style and, for styles 1 and 2, draws a bar along the
 * bottom edge of each line. The bar starts at the margin position x and runs to the canvas edge in
 * the paragraph's direction. Measuring and drawing both pass through applyTheme. Line height and
 * leading margin are left unchanged.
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
import app.markdown.util.MarginCondition
import com.oplus.scanner.markdown.core.MarkdownTheme

class QuoteBarSpan2(
    private val theme: MarkdownTheme,
    private val style: Int
) : MetricAffectingSpan(), LeadingMarginSpan, LineHeightSpan {

    /**
     * Both objects are reused on every drawLeadingMargin call, and their previous contents are
     * overwritten each time.
     */
    private val bounds = SpanPaints.bounds()
    private val paint = SpanPaints.paint()

    private fun applyTheme(tp: TextPaint) {
        theme.applyStyle(tp, style)
    }

    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, v: Int, fm: Paint.FontMetricsInt) {

    }

    override fun drawLeadingMargin(
        canvas: Canvas,
        linePaint: Paint,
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
        // Only styles 1 and 2 draw a bar
        when (style) {
            1, 2 -> {
                // Even styles 1 and 2 skip drawing unless MarginCondition.matches accepts this
                // span at end.
                if (!MarginCondition.matches(end, text, this)) return
            }
            else -> return
        }
        // --- Draw / text appearance ---
        paint.set(linePaint)
        // The line paint is copied first, so anything the theme does not set keeps the text's
        // paint values.
        theme.applyBarPaint(paint)
        val width = paint.strokeWidth
        // A zero or negative stroke width means no bar is drawn.
        if (width <= 0f) return

        // --- Positioning / layout ---
        val strokeTop = (bottom - width + 0.5f).toInt()
        val left: Int
        val right: Int
        // For a left-to-right paragraph (dir > 0) the bar spans x to the canvas width; otherwise
        // it spans x minus the canvas width to x. With bottom 100 and width 3, strokeTop is
        // (97.5).toInt() = 97, so the bar covers rows 97 to 100.
        if (dir > 0) {
            left = x
            right = canvas.width
        } else {
            left = x - canvas.width
            right = x
        }

        bounds.set(left, strokeTop, right, bottom)
        canvas.drawRect(bounds, paint)
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // Returning 0 means the bar adds no indentation to the text.
        return 0
    }

    override fun updateDrawState(tp: TextPaint) {
        applyTheme(tp)
    }

    override fun updateMeasureState(p: TextPaint) {
        applyTheme(p)
    }
}
