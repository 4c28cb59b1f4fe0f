package textspan

import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.oplus.scanner.markdown.core.MarkdownPlugin
import com.oplus.scanner.markdown.core.MarkdownRenderer2
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.StrongEmphasis
import org.commonmark.parser.Parser

/**
 * Applies TextOptions: with inlines off, emphasis, code and links render as plain text; with
 * blocks off, the parser reads the whole input as one paragraph; a set text colour covers the
 * whole rendered text.
 */
class TextSpanPlugin(
    val textSize: Float,
    private val inlinesEnabled: Boolean,
    private val blocksEnabled: Boolean,
    private val textColor: Int,
    val isSelection: Boolean
) : MarkdownPlugin() {

    var maxWidth = 0
        private set

    fun setMaxWidth(width: Int) {
        maxWidth = width
    }

    override fun configureParser(builder: Parser.Builder) {
        if (!blocksEnabled) builder.enabledBlockTypes(emptySet())
    }

    override fun configureVisitor(builder: MarkdownRenderer2.Builder) {
        if (inlinesEnabled) return
        builder.on(Emphasis::class.java, null)
        builder.on(StrongEmphasis::class.java, null)
        builder.on(Link::class.java, null)
        builder.on(Code::class.java, object : MarkdownRenderer2.NodeRenderer {
            override fun visit(visitor: MarkdownRenderer2, node: Node) {
                visitor.builder().append((node as Code).literal)
            }
        })
    }

    override fun afterRender(node: Node, visitor: MarkdownRenderer2) {
        val text: Spannable = visitor.builder()
        if (textColor != 0 && text.isNotEmpty()) {
            text.setSpan(ForegroundColorSpan(textColor), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
}
