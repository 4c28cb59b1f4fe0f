/*
 * Sets text skew to zero for both drawing and measuring, which removes slant that earlier spans
 * applied.
 */
package markdown

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class NoSkewSpan : MetricAffectingSpan() {
    override fun updateDrawState(tp: TextPaint) {
        tp.textSkewX = 0f
    }

    override fun updateMeasureState(p: TextPaint) {
        p.textSkewX = 0f
    }
}
