/*
 * Supplies the leading margin span for list items. Drawing is left entirely to
 * BaseLeadingMarginSpan, and the margin width comes from a dimension resource.
 */
package markdown

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import com.oplus.scanner.markdown.core.MarkdownTheme
import res.ids.DimenIds
import spans.BaseLeadingMarginSpan

class MarkdownLeadingMarginSpan(
    theme: MarkdownTheme,
    private val context: Context
) : BaseLeadingMarginSpan(theme) {
    override fun drawLeadingMargin(
        canvas: Canvas?,
        paint: Paint?,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence?,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout?
    ) {
        super.drawLeadingMargin(canvas, paint, x, dir, top, baseline, bottom, text, start, end, first, layout)
    }

    /**
     * The first flag is ignored, so the first line and later lines of an item get the same indent.
     * The value is read from resources on each call.
     */
    override fun getLeadingMargin(first: Boolean): Int {
        return context.resources.getDimensionPixelOffset(DimenIds.leadingMargin)
    }
}
