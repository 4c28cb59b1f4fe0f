package com.oplus.scanner.markdown.core

import app.ui.link.SpanProps

/**
 * The render properties that node renderers set before the spans of a node are made.
 */
object CoreProps {

    /** One named property in a SpanProps. */
    class Prop(private val name: String) {
        fun get(props: SpanProps): Any? = props[this]

        fun get(props: SpanProps, defValue: Any?): Any? = props[this] ?: defValue

        fun set(props: SpanProps, value: Any?) = props.put(this, value)

        fun clear(props: SpanProps) = props.remove(this)

        override fun toString(): String = "Prop{$name}"
    }

    /** "bullet" or "ordered". */
    @JvmField val LIST_ITEM_TYPE = Prop("list-item-type")
    @JvmField val BULLET_LIST_ITEM_LEVEL = Prop("bullet-list-item-level")
    @JvmField val ORDERED_LIST_ITEM_NUMBER = Prop("ordered-list-item-number")
    @JvmField val HEADING_LEVEL = Prop("heading-level")
    @JvmField val LINK_DESTINATION = Prop("link-destination")
    @JvmField val CODE_BLOCK_INFO = Prop("code-block-info")

    @JvmField val EXTEND_LINK_LABEL = Prop("extend-link-label")
    @JvmField val EXTEND_LINK_TITLE = Prop("extend-link-title")
    @JvmField val EXTEND_LINK_DESTINATION = Prop("extend-link-destination")
    @JvmField val EXTEND_LINK_END_OFFSET = Prop("extend-link-end-offset")
    @JvmField val EXTEND_FOOTNOTE_CONTENT = Prop("extend-footnote-content")
    @JvmField val EXTEND_FOOTNOTE_REFERENCE_INDEX = Prop("extend-footnote-reference-index")
    @JvmField val EXTEND_FOOTNOTE_REFERENCE_OFFSET = Prop("extend-footnote-reference-offset")
}
