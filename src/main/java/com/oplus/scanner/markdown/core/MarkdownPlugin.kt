package com.oplus.scanner.markdown.core

import android.widget.TextView
import org.commonmark.node.Node
import org.commonmark.parser.Parser

/**
 * One part of the markdown renderer. The renderer calls each hook on every plugin in the order
 * the plugins were added.
 */
abstract class MarkdownPlugin {
    /** Lets a plugin find, and set up, another registered plugin. */
    open fun configure(registry: MarkdownRegistry.Builder) {}

    open fun configureParser(builder: Parser.Builder) {}

    open fun configureTheme(builder: MarkdownTheme.Builder) {}

    open fun configureConfiguration(builder: MarkdownConfiguration.Builder) {}

    open fun configureVisitor(builder: MarkdownRenderer2.Builder) {}

    open fun configureSpansFactory(builder: NodeSpanFactories.Builder) {}

    /** Called once, when the renderer is built for [textView]. */
    open fun onAttached(textView: TextView) {}

    open fun beforeRender(node: Node) {}

    open fun afterRender(node: Node, visitor: MarkdownRenderer2) {}
}
