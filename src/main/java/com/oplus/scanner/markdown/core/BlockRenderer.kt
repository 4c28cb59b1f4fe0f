package com.oplus.scanner.markdown.core

import org.commonmark.node.BlockQuote
import org.commonmark.node.Node
import spans.MarginSpan

class BlockRenderer : MarkdownRenderer2.NodeRenderer {
    override fun visit(visitor: MarkdownRenderer2, tn: Node) {
        visitor.blockStart(tn)
        // A separator and margin span are added only when the parent is BlockQuote.
        if (tn.parent is BlockQuote) {
            // Inside a BlockQuote parent, separate the blocks
            visitor.ensureNewLine()
            // Attach the span to the last character written so far
            val startIndex = visitor.length() - 1
            visitor.setSpans(startIndex, MarginSpan(0))
        }
        // Captured after the separator, so the node's spans cover only its children's output.
        val blockStart = visitor.length()
        visitor.visitChildren(tn)
        visitor.setSpansForNodeOptional(tn, blockStart)
        visitor.blockEnd(tn)
    }
}
