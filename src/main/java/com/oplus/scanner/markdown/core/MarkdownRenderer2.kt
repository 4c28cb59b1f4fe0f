package com.oplus.scanner.markdown.core

import android.text.SpannableStringBuilder
import android.text.Spanned
import app.ui.link.SpanProps
import org.commonmark.node.Visitor
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.CustomBlock
import org.commonmark.node.CustomNode
import org.commonmark.node.Document
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.LinkReferenceDefinition
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak

/**
 * Walks a parsed markdown tree and writes it into a SpannableStringBuilder: each node goes to the
 * renderer registered for its type (its children are visited when none is), and the span factory
 * of the node's type marks what the node wrote.
 */
class MarkdownRenderer2 private constructor(
    private val configuration: MarkdownConfiguration,
    private val renderProps: SpanProps,
    private val builder: SpannableStringBuilder,
    private val renderers: Map<Class<out Node>, NodeRenderer>
) : Visitor {

    /** Writes one node (and usually its children) into the visitor's text. */
    interface NodeRenderer {
        fun visit(visitor: MarkdownRenderer2, node: Node)
    }

    fun configuration(): MarkdownConfiguration = configuration

    fun renderProps(): SpanProps = renderProps

    fun builder(): SpannableStringBuilder = builder

    fun length(): Int = builder.length

    /** Starts a new line unless the text is empty or already ends with one. */
    fun ensureNewLine() {
        if (builder.isNotEmpty() && builder[builder.length - 1] != '\n') {
            builder.append('\n')
        }
    }

    fun forceNewLine() {
        builder.append('\n')
    }

    fun hasNext(node: Node): Boolean = node.next != null

    fun blockStart(node: Node) {
        ensureNewLine()
    }

    /** A block followed by another one is closed by an empty line. */
    fun blockEnd(node: Node) {
        if (hasNext(node)) {
            ensureNewLine()
            forceNewLine()
        }
    }

    fun visitChildren(node: Node) {
        var child = node.firstChild
        while (child != null) {
            // the next sibling is read first: a renderer may move or remove the child
            val next = child.next
            child.accept(this)
            child = next
        }
    }

    /** Marks the text from [start] to the end with [spans]: one span, an array of them, or null. */
    fun setSpans(start: Int, spans: Any?) {
        val end = builder.length
        if (spans == null || start < 0 || start >= end) return
        if (spans is Array<*>) {
            spans.forEach { span -> span?.let { setSpans(start, it) } }
        } else {
            builder.setSpan(spans, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** Marks what [node] wrote from [start] with the spans of its type's factory, if it has one. */
    fun setSpansForNodeOptional(node: Node, start: Int) {
        setSpansForNodeOptional(node.javaClass, start)
    }

    fun setSpansForNodeOptional(type: Class<out Node>, start: Int) {
        val factory = configuration.spansFactory().get(type) ?: return
        setSpans(start, factory.create(configuration, renderProps))
    }

    private fun dispatch(node: Node) {
        val renderer = renderers[node.javaClass]
        if (renderer != null) {
            renderer.visit(this, node)
        } else {
            visitChildren(node)
        }
    }

    override fun visit(node: BlockQuote) = dispatch(node)
    override fun visit(node: BulletList) = dispatch(node)
    override fun visit(node: Code) = dispatch(node)
    override fun visit(node: Document) = dispatch(node)
    override fun visit(node: Emphasis) = dispatch(node)
    override fun visit(node: FencedCodeBlock) = dispatch(node)
    override fun visit(node: HardLineBreak) = dispatch(node)
    override fun visit(node: Heading) = dispatch(node)
    override fun visit(node: ThematicBreak) = dispatch(node)
    override fun visit(node: HtmlInline) = dispatch(node)
    override fun visit(node: HtmlBlock) = dispatch(node)
    override fun visit(node: Image) = dispatch(node)
    override fun visit(node: IndentedCodeBlock) = dispatch(node)
    override fun visit(node: Link) = dispatch(node)
    override fun visit(node: ListItem) = dispatch(node)
    override fun visit(node: OrderedList) = dispatch(node)
    override fun visit(node: Paragraph) = dispatch(node)
    override fun visit(node: SoftLineBreak) = dispatch(node)
    override fun visit(node: StrongEmphasis) = dispatch(node)
    override fun visit(node: Text) = dispatch(node)
    override fun visit(node: LinkReferenceDefinition) = dispatch(node)
    override fun visit(node: CustomBlock) = dispatch(node)
    override fun visit(node: CustomNode) = dispatch(node)

    class Builder {
        private val renderers = HashMap<Class<out Node>, NodeRenderer>()

        /** Sets the renderer of [type]; null removes it, so the children are visited plainly. */
        fun <N : Node> on(type: Class<N>, renderer: NodeRenderer?): Builder {
            if (renderer == null) renderers.remove(type) else renderers[type] = renderer
            return this
        }

        fun build(configuration: MarkdownConfiguration, renderProps: SpanProps) =
            MarkdownRenderer2(configuration, renderProps, SpannableStringBuilder(), HashMap(renderers))
    }
}
