package app.markdown.util

import android.text.Spanned

/** Whether a line that ends at [end] is the last line of [span] in [text]. */
object MarginCondition {
    fun matches(end: Int, text: CharSequence, span: Any): Boolean =
        text !is Spanned || text.getSpanEnd(span) <= end
}
