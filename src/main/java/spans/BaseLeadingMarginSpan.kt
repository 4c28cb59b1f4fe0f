package spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import com.oplus.scanner.markdown.core.MarkdownTheme

/**
 * Indents the lines it covers by the theme's block margin and draws nothing in the margin;
 * subclasses change the width or draw a marker.
 */
open class BaseLeadingMarginSpan(protected val theme: MarkdownTheme) : LeadingMarginSpan {

    override fun getLeadingMargin(first: Boolean): Int = theme.blockMargin()

    override fun drawLeadingMargin(
        canvas: Canvas?, paint: Paint?, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence?, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
    }
}
