/*
 * Markdown custom node for a footnote, carrying its text, a position number and a list of further
 * numbers.
 */
package com.oplus.scanner.markdown.core.extend

import androidx.annotation.Keep
import org.commonmark.node.Visitor
import org.commonmark.node.CustomNode

/**
 * @description: 脚注
 *
 */
@Keep
class ExtendFootnote : CustomNode() {

    var footnote: String = ""

    var index: Int = 0

    var indexList: ArrayList<Int> = ArrayList()

    override fun accept(visitor: Visitor?) {
        visitor?.visit(this)
    }

    /**
     * Reports only the index and the size of indexList, not the footnote text.
     */
    override fun toString(): String {
        return "index[$index] indexList size[${indexList.size}]"
    }
}
