package com.oplus.scanner.markdown.core

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.oplus.scanner.markdown.core.spans.LinkSpan
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListBlock
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak

/**
 * Renders the core markdown nodes: text and line breaks, paragraphs (through BlockRenderer),
 * headings, emphasis, inline and block code, quotes, bullet and ordered lists, links and
 * thematic breaks, with their spans.
 */
open class CorePlugin : MarkdownCoreService() {

    /** The core keeps nothing between renders, so a reset has nothing to clear. */
    open fun reset() {}

    override fun onAttached(textView: TextView) {
        if (!hasExplicitMovementMethod && textView.movementMethod == null) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun configureVisitor(builder: MarkdownRenderer2.Builder) {
        builder.on(Text::class.java, renderer { visitor, node ->
            visitor.builder().append((node as Text).literal)
        })
        builder.on(SoftLineBreak::class.java, renderer { visitor, _ -> visitor.builder().append(' ') })
        builder.on(HardLineBreak::class.java, renderer { visitor, _ -> visitor.ensureNewLine() })
        builder.on(Paragraph::class.java, BlockRenderer())
        builder.on(Heading::class.java, renderer { visitor, node ->
            visitor.blockStart(node)
            val start = visitor.length()
            visitor.visitChildren(node)
            CoreProps.HEADING_LEVEL.set(visitor.renderProps(), (node as Heading).level)
            visitor.setSpansForNodeOptional(node, start)
            visitor.blockEnd(node)
        })
        val inline = renderer { visitor, node ->
            val start = visitor.length()
            visitor.visitChildren(node)
            visitor.setSpansForNodeOptional(node, start)
        }
        builder.on(Emphasis::class.java, inline)
        builder.on(StrongEmphasis::class.java, inline)
        builder.on(Code::class.java, renderer { visitor, node ->
            val start = visitor.length()
            visitor.builder().append('\u00a0').append((node as Code).literal).append('\u00a0')
            visitor.setSpansForNodeOptional(node, start)
        })
        builder.on(FencedCodeBlock::class.java, renderer { visitor, node ->
            val block = node as FencedCodeBlock
            codeBlock(visitor, block.info, block.literal, block)
        })
        builder.on(IndentedCodeBlock::class.java, renderer { visitor, node ->
            codeBlock(visitor, null, (node as IndentedCodeBlock).literal, node)
        })
        builder.on(BlockQuote::class.java, renderer { visitor, node ->
            visitor.blockStart(node)
            val start = visitor.length()
            visitor.visitChildren(node)
            visitor.setSpansForNodeOptional(node, start)
            visitor.blockEnd(node)
        })
        val list = renderer { visitor, node ->
            visitor.blockStart(node)
            visitor.visitChildren(node)
            visitor.blockEnd(node)
        }
        builder.on(BulletList::class.java, list)
        builder.on(OrderedList::class.java, list)
        builder.on(ListItem::class.java, renderer { visitor, node -> listItem(visitor, node as ListItem) })
        builder.on(Link::class.java, renderer { visitor, node ->
            val start = visitor.length()
            visitor.visitChildren(node)
            CoreProps.LINK_DESTINATION.set(visitor.renderProps(), (node as Link).destination)
            visitor.setSpansForNodeOptional(node, start)
        })
        builder.on(ThematicBreak::class.java, renderer { visitor, node ->
            visitor.blockStart(node)
            val start = visitor.length()
            visitor.builder().append('\u00a0')
            visitor.setSpansForNodeOptional(node, start)
            visitor.blockEnd(node)
        })
    }

    override fun configureSpansFactory(builder: NodeSpanFactories.Builder) {
        builder.setFactory(StrongEmphasis::class.java) { _, _ -> StyleSpan(Typeface.BOLD) }
        builder.setFactory(Emphasis::class.java) { _, _ -> StyleSpan(Typeface.ITALIC) }
        builder.setFactory(Heading::class.java) { configuration, props ->
            val level = CoreProps.HEADING_LEVEL.get(props, 1) as Int
            val theme = configuration.theme()
            arrayOf(RelativeSizeSpan(theme.headingTextSizeMultiplier(level)), StyleSpan(Typeface.BOLD), HeadingBreakSpan(theme))
        }
        builder.setFactory(Code::class.java) { configuration, _ -> CodeSpan(configuration.theme()) }
        builder.setFactory(FencedCodeBlock::class.java) { configuration, _ -> CodeBlockSpan(configuration.theme()) }
        builder.setFactory(IndentedCodeBlock::class.java) { configuration, _ -> CodeBlockSpan(configuration.theme()) }
        builder.setFactory(BlockQuote::class.java) { configuration, _ -> BlockQuoteSpan(configuration.theme()) }
        builder.setFactory(ListItem::class.java) { configuration, props ->
            val ordered = CoreProps.LIST_ITEM_TYPE.get(props) == LIST_ORDERED
            val number = CoreProps.ORDERED_LIST_ITEM_NUMBER.get(props, 0) as Int
            ListItemSpan(configuration.theme(), ordered, number)
        }
        builder.setFactory(Link::class.java) { configuration, props ->
            LinkSpan(
                configuration.theme(),
                CoreProps.LINK_DESTINATION.get(props, "") as String,
                configuration.linkResolver()
            )
        }
        builder.setFactory(ThematicBreak::class.java) { configuration, _ -> ThematicBreakSpan(configuration.theme()) }
    }

    private fun codeBlock(visitor: MarkdownRenderer2, info: String?, literal: String, node: Node) {
        visitor.blockStart(node)
        val start = visitor.length()
        val code = visitor.configuration().syntaxHighlight().highlight(info, literal.trimEnd('\n'))
        visitor.builder().append(code)
        CoreProps.CODE_BLOCK_INFO.set(visitor.renderProps(), info)
        visitor.setSpansForNodeOptional(node, start)
        visitor.blockEnd(node)
    }

    private fun listItem(visitor: MarkdownRenderer2, item: ListItem) {
        val start = visitor.length()
        val parent = item.parent
        val props = visitor.renderProps()
        visitor.visitChildren(item)
        if (parent is OrderedList) {
            var number = parent.startNumber
            var sibling = parent.firstChild
            while (sibling != null && sibling !== item) {
                number++
                sibling = sibling.next
            }
            CoreProps.LIST_ITEM_TYPE.set(props, LIST_ORDERED)
            CoreProps.ORDERED_LIST_ITEM_NUMBER.set(props, number)
        } else {
            CoreProps.LIST_ITEM_TYPE.set(props, LIST_BULLET)
            CoreProps.BULLET_LIST_ITEM_LEVEL.set(props, listLevel(item))
        }
        visitor.setSpansForNodeOptional(item, start)
        if (visitor.hasNext(item)) visitor.ensureNewLine()
    }

    private fun listLevel(node: Node): Int {
        var level = 0
        var parent = node.parent
        while (parent != null) {
            if (parent is ListItem) level++
            parent = parent.parent
        }
        return level
    }

    private fun renderer(block: (MarkdownRenderer2, Node) -> Unit) = object : MarkdownRenderer2.NodeRenderer {
        override fun visit(visitor: MarkdownRenderer2, node: Node) = block(visitor, node)
    }

    companion object {
        const val LIST_BULLET = "bullet"
        const val LIST_ORDERED = "ordered"

        @JvmStatic
        fun create() = CorePlugin()
    }
}
