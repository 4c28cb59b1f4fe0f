package spans

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan

/**
 * Adds [margin] pixels below the line that the span ends on; 0 only marks the place.
 */
class MarginSpan(private val margin: Int) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence, start: Int, end: Int, spanstartv: Int, lineHeight: Int,
        fm: Paint.FontMetricsInt
    ) {
        val spanEnd = (text as? Spanned)?.getSpanEnd(this) ?: end
        if (margin > 0 && spanEnd <= end) {
            fm.descent += margin
            fm.bottom += margin
        }
    }
}
