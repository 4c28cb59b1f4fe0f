package com.oplus.scanner.markdown.core.extend

import androidx.annotation.Keep
import org.commonmark.node.A_2
import org.commonmark.node.f_2

/**
 * @description: link node
 *
 */
@Keep
open class ExtendLink(
    var destination: String? = null,
    var title: String? = null,
) : f_2() {

    /**
     * A null visitor makes this a no-op.
     */
    override fun accept(visitor: A_2?) {
        visitor?.h(this)
    }

    override fun toStringAttributes(): String {
        return "destination=" + destination + ", title=" + title
    }

    /**
     * DASH unless a subclass overrides it, as ExtendImageLink does.
     */
    open val type: ExtendLinkType
        get() = ExtendLinkType.DASH
}
