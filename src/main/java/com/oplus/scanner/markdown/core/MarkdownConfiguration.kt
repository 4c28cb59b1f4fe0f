package com.oplus.scanner.markdown.core

import app.ui.link.LinkResolver
import app.ui.link.NoOpLinkListener

/**
 * What the node renderers and span factories share during one render: the theme, the link
 * resolver, the code highlighter and the span factories.
 */
class MarkdownConfiguration private constructor(
    private val theme: MarkdownTheme,
    private val linkResolver: LinkResolver,
    private val syntaxHighlight: SyntaxHighlight,
    private val spansFactory: NodeSpanFactories,
    val isSelection: Boolean
) {
    fun theme(): MarkdownTheme = theme

    fun linkResolver(): LinkResolver = linkResolver

    fun syntaxHighlight(): SyntaxHighlight = syntaxHighlight

    fun spansFactory(): NodeSpanFactories = spansFactory

    class Builder {
        private var linkResolver: LinkResolver? = null
        private var syntaxHighlight: SyntaxHighlight? = null

        fun linkResolver(linkResolver: LinkResolver): Builder {
            this.linkResolver = linkResolver
            return this
        }

        fun syntaxHighlight(syntaxHighlight: SyntaxHighlight): Builder {
            this.syntaxHighlight = syntaxHighlight
            return this
        }

        fun build(theme: MarkdownTheme, spansFactory: NodeSpanFactories, isSelection: Boolean) =
            MarkdownConfiguration(
                theme,
                linkResolver ?: NoOpLinkListener(),
                syntaxHighlight ?: SyntaxHighlight.NONE,
                spansFactory,
                isSelection
            )
    }
}
