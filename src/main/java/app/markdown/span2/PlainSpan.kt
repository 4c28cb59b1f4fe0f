package app.markdown.span2

import android.graphics.Paint
import android.text.style.LineHeightSpan

/**
 * Implements LineHeightSpan without touching metrics, so lines keep their height.
 */
class PlainSpan : LineHeightSpan {

    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, v: Int, fm: Paint.FontMetricsInt) {
        // No-op — plain span does not adjust line height
    }

}
