/*
 * Custom Markdown node for a link with optional destination and title; subclasses override type to
 * mark their kind, which defaults to DASH.
 */
package com.oplus.scanner.markdown.core.extend

import androidx.annotation.Keep
import org.commonmark.node.Visitor
import org.commonmark.node.CustomNode

/**
 * @description: link node
 *
 */
@Keep
open class ExtendLink(
    var destination: String? = null,
    var title: String? = null,
) : CustomNode() {

    override fun accept(visitor: Visitor?) {
        visitor?.visit(this)
    }

    /**
     * Null fields print as the word null.
     */
    override fun toStringAttributes(): String {
        return "destination=" + destination + ", title=" + title
    }

    open val type: ExtendLinkType
        get() = ExtendLinkType.DASH
}
