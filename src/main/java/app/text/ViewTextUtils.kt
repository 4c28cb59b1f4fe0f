/*
 * View and text helpers: footnote owner lookup, extra line spacing and leading-integer parsing.
 */
package app.text

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import markdown.FootnoteClickListener
import markdown.MarkdownTagKeys

/**
 * Checks the view itself, then its owner-view tag, then recurses through each View parent,
 * returning null once a parent is not a View.
 */
fun View.findOwnerView() : FootnoteClickListener? {
    return if (this is FootnoteClickListener)
         this
    else
        if (this.getTag(MarkdownTagKeys.ownerViewKey) is FootnoteClickListener) this.getTag(
                MarkdownTagKeys.ownerViewKey
            ) as FootnoteClickListener
        else if (this.parent is View) (this.parent as View).findOwnerView() else null
}

val TextView.extraLineSpacing: Int
    get() {
        if (this.layout == null) {
            return 0
        } else if (this.layout.lineCount < 1) {
            return 0
        }

        val fm: Paint.FontMetricsInt = this.paint.fontMetricsInt
        val textHeight = fm.bottom - fm.top

        // E.g. lineHeight 60 with font top -40 and bottom 10 gives 60 - 50 = 10.
        return this.lineHeight - textHeight
    }

fun String.parsePrefixInt(): Int {
    return try {
        // E.g. "12_abc" gives 12; "abc_12" throws NumberFormatException, caught to return 0.
        this.split("_").firstOrNull()?.toInt() ?: 0
    } catch (e: Throwable) {
        e.printStackTrace()
        0
    }
}
