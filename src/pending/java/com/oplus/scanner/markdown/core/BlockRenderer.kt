package com.oplus.scanner.markdown.core

import org.commonmark.node.s_2
import org.commonmark.node.t_2
import spans.MarginSpan

class BlockRenderer : MarkdownRenderer2.NodeRenderer<t_2> {
    override fun visit(visitor: MarkdownRenderer2, tn: t_2) {
        visitor.blockStart(tn)
        // A separator and margin span are added only when the parent is s_2.
        if (tn.parent is s_2) {
            // Inside an s_2 parent, separate the blocks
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
