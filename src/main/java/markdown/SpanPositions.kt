/*
 * Checks where a span lies relative to newlines in the text, against a given position. The text
 * must be a Spanned, or the cast throws.
 */
package markdown

import android.text.Spanned

object SpanPositions {
    /**
     * Example: in "ab\n", a span over "ab" ends at 2. text[2] is '\n' and there is no fourth
     * character, so the result is true for position 2 or 3.
     */
    fun isSpanFollowedByNewline(position: Int, text: CharSequence, span: Any): Boolean {
        val end = (text as Spanned).getSpanEnd(span)
        if (end <= 0) {
            return false
        }

        val nextPos = end + 1
        var followed = text.length >= nextPos && '\n' == text[end]
        // when a second character exists after the span, it decides alone
        if (text.length >= end + 2) {
            followed = '\n' == text[nextPos]
        }
        return ((end == position) || (end == position - 1)) && followed
    }

    /**
     * Returns true only when the two characters just before the span start are both newlines and
     * start equals position.
     */
    fun isSpanPrecededByNewlines(position: Int, text: CharSequence, span: Any): Boolean {
        val start = (text as Spanned).getSpanStart(span)
        if (start < 2) {
            return false
        }

        val preceded0 = '\n' == text[start - 1]
        val preceded1 = '\n' == text[start - 2]
        return (start == position) && preceded0 && preceded1
    }

    private var cachedFlag: Int = 0

    /**
     * A flag of 0 is ignored, so the previous value remains.
     */
    fun setCachedFlag(flag: Int) {
        if (flag != 0) {
            cachedFlag = flag
        }
    }
}
