/*
 * Mutable record of a link that is still open during parsing: the text node where it starts, its
 * position, the enclosing state, a neighbouring mode and the link class to build. Factory.create
 * fills these fields, while enabled and closed keep their defaults.
 */
package com.oplus.scanner.markdown.core.extend

import note.TextNoteMode
import org.commonmark.node.Text

/**
 * @description: 链接临时类
 *
 */
open class LinkNodeState() {
    var node: Text? = null
    var enabled = true
    var index = 0
    var parent: LinkNodeState? = null
    var sibling: TextNoteMode? = null
    var closed: Boolean = false
    var linkType: Class<*> = ExtendLink::class.java

    /**
     * linkType needs a public (String?, String?) constructor, as ExtendLink and ExtendImageLink
     * have; without one, getConstructor throws, and a result that is not an ExtendLink returns
     * null.
     */
    fun createLink(destination: String?, title: String?): ExtendLink? {
        return linkType.getConstructor(String::class.java, String::class.java)
            .newInstance(destination, title) as? ExtendLink
    }

    companion object Factory {
        fun create(
            node: Text?,
            index: Int,
            parent: LinkNodeState?,
            sibling: TextNoteMode?,
            linkType: Class<*>
        ): LinkNodeState {
            return LinkNodeState().apply {
                this.node = node
                this.index = index
                this.parent = parent
                this.sibling = sibling
                this.linkType = linkType
            }
        }
    }
}
