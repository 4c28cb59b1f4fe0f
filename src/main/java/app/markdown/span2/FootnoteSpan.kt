/*
 * Replaces a footnote marker with a filled circle showing its number, and reports clicks to a
 * listener found from the owning text view. The number comes from resolveIndex, which asks the
 * listener once and caches either the index or a failure. draw and getSize both return early while
 * the index is -1, so resolveIndex must succeed before layout for the span to take any width or be
 * drawn. A hidden span finds no listener, draws nothing, takes no width and ignores clicks, even
 * though resolveIndex reports 1 for it.
 */
package app.markdown.span2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.TextView
import markdown.FootnoteClickListener
import app.text.findOwnerView
import com.oplus.scanner.common.utils.LogUtils2

class FootnoteSpan(
    private val referenceIds: ArrayList<Int>?,
    private val textView: TextView?,
    private val hidden: Boolean? = false,
    private val horizontalPadding: Int,
    private val circleRadius: Int,
    private val textSize: Float,
    private val circleColor: Int,
) : ReplacementSpan() {
    private val tagName = "ExtendFootnoteSpan"
    private var clickListener: FootnoteClickListener? = null

    init {
        if (hidden != true) {
            // A hidden span never looks up a listener, so resolveIndex and handleClick have no
            // target for it.
            clickListener = textView?.findOwnerView()
        }
    }

    private fun computeCenterY(top: Int, bottom: Int, paint: Paint): Float {
        // Takes the midpoint between top and the given bottom, then shifts it by 0.5, the font
        // descent and the negated underline position. draw passes the baseline y as the bottom.
        return top + (bottom - top) / 2f + 0.5f + paint.descent() - paint.underlinePosition
    }

    private var resolveState = 0 // 0 for idle, 1 for success, 2 for fail.
    private var measuredWidth = 0
    private var currentIndex = -1
    /**
     * A lookup happens at most once per span. A -1 from the listener, or a missing listener, is
     * stored as failure, and later calls return -1 without asking again.
     */
    fun resolveIndex(end: Int): Int {
        if (hidden == true) {
            // currentIndex stays -1 here, so draw and getSize still skip the span.
            resolveState = 1
            return 1
        }

        if (resolveState == 1) {
            return currentIndex
        }

        if (resolveState == 2) {
            return -1
        }

        currentIndex = clickListener?.getFootnoteIndex(end) ?: -1
        resolveState = if (currentIndex == -1) 2 else 1
        return currentIndex
    }

    /**
     * The result is added to the circle's center y to get the baseline for the number.
     */
    private fun computeTextOffset(radius: Int, paint: Paint): Float {
        val fontMetrics = paint.fontMetricsInt
        // Integer math, truncating toward zero. For radius 10, ascent -28, descent 7: (20 - 21) / 2 =
        // 0, minus underlinePosition.
        return (radius * 2 - -(fontMetrics.descent + fontMetrics.ascent)) / 2 - paint.underlinePosition
    }

    fun handleClick(view: View?) {
        // The index is logged before any check, so skipped clicks are logged too.
        LogUtils2.logInfo(tagName, "onclick index[$currentIndex]")
        if (hidden == true || view == null) return
        // A null or empty id list sends no click event.
        if (!referenceIds.isNullOrEmpty()) {
            clickListener?.onFootnoteClick(view, referenceIds)
        }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Matches getSize returning 0, so an unresolved or hidden span neither reserves nor paints
        // space.
        if (hidden == true || currentIndex == -1) return

        // 画圆
        val circlePaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
            set(paint)
            style = Paint.Style.FILL
            color = circleColor
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        }

        // The circle's center is at x + circleRadius + horizontalPadding. Example: radius 10 and
        // padding 4 center it at x + 14, so it spans x + 4 to x + 24.
        canvas.drawCircle(
            x + circleRadius + horizontalPadding,
            computeCenterY(top, y, paint),
            circleRadius.toFloat(),
            circlePaint
        )

        // 画字
        val paintText = TextPaint().apply {
            set(paint)
            // Only the size is overridden; the number keeps the typeface and color copied from the
            // line's paint.
            textSize = this@FootnoteSpan.textSize
        }

        val textWidth = paintText.measureText(currentIndex.toString()).toInt()

        // The x offset centers the number in the circle using integer division. Example: radius 10
        // and text width 7 give (20 - 7) / 2 = 6.
        canvas.drawText(
            currentIndex.toString(),
            x + horizontalPadding + (circleRadius * 2 - textWidth) / 2,
            computeCenterY(top, y, paint) + computeTextOffset(circleRadius, paintText),
            paintText
        )
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        if (hidden == true || currentIndex == -1) return 0
        // Example: radius 10 and padding 4 give a width of 24, which ends exactly at the circle's
        // right edge. No space follows the circle.
        measuredWidth = circleRadius * 2 + horizontalPadding
        return measuredWidth
    }
}
