package markdown

import android.view.View

/**
 * The view that owns rendered markdown and handles its footnotes and embedded blocks. Spans find
 * it from their TextView (the view itself, its owner tag, or a parent).
 */
interface FootnoteClickListener {
    /** The number shown for the footnote whose reference ends at [end]; -1 when it has none. */
    fun getFootnoteIndex(end: Int): Int

    fun onFootnoteClick(view: View, referenceIds: ArrayList<Int>)

    /** The layout handle of an embedded block (an image link), or null. */
    fun createLayout(key: Any): Any?
}
