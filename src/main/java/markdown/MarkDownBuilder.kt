/*
 * Assembles a markdown renderer bound to one TextView by chaining plugins onto
 * MarkdownRenderer.builder and finishing with build(view). An inline extension sends fenced and
 * indented code blocks through renderCodeBlock, sets the optional link resolver, fills the theme
 * from dimension, color and attribute resources, and installs span factories for emphasis and list
 * items. Core, text-option, spacing and link-movement plugins follow, and they receive textSize,
 * isSelection, linkWidth and paint. After the build, a negated offset dimension is stored in
 * SpanPositions. Every resource lookup goes through the view's context, so colors and attributes
 * resolve against that context's theme.
 */
package markdown

import android.text.TextPaint
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.markdown.core.CoreProps
import com.oplus.scanner.markdown.core.MarkdownConfiguration
import com.oplus.scanner.markdown.core.MarkdownExtension
import com.oplus.scanner.markdown.core.MarkdownRenderer
import com.oplus.scanner.markdown.core.MarkdownRenderer2
import com.oplus.scanner.markdown.core.MarkdownTheme
import com.oplus.scanner.markdown.core.NodeSpanFactories
import app.text.links.SpanLinkMovementMethod
import app.markdown.link.LinkMovementPlugin
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.ListItem
import org.commonmark.node.Emphasis
import org.commonmark.node.Node
import plugins.CorePlugins
import app.ui.link.LinkResolver
import res.ids.DimenIds
import spacing.SpacingConfig
import spacing.SpacingOptions
import text.span.SpanClickMovementMethod
import spacing.SpanClickPlugin
import textoptions.TextOptions
import theming.ThemeUtils
import app.resources3.AttrIds
import app.resources3.ColorResIds

class MarkDownBuilder {
    private val logTag = "MarkDownBuilder"

    /** buildMarkDown for the Java views outside this Kotlin module (the result panel's answer text). */
    fun buildMarkDownForView(
        view: TextView, textSize: Float, linkWidth: Int, paint: TextPaint, isSelection: Boolean,
        linkResolver: LinkResolver?
    ): MarkdownRenderer = buildMarkDown(view, textSize, linkWidth, paint, isSelection, linkResolver)

    /**
     * Builds a new renderer on each call, and this class caches nothing, so a caller that renders
     * repeatedly should keep the returned instance. A null linkResolver only skips the
     * linkResolver call in configureConfiguration.
     */
    internal fun buildMarkDown(
        superTextLayoutView: TextView,
        textSize: Float, linkWidth: Int, paint: TextPaint, isSelection: Boolean,
        linkResolver: LinkResolver?
    ): MarkdownRenderer {
        LogUtils2.logInfo(logTag,"getMarkDown textSize[$textSize]")
        // isSelection is passed both here and to TextOptions.Default.create below. Plugins are
        // registered in the order written.
        return MarkdownRenderer.builder(superTextLayoutView.context, isSelection)
            .usePlugin(object : MarkdownExtension() {
                // Both code block kinds get custom visitors. Each visitor casts the node, takes
                // its fields and delegates to renderCodeBlock, so the two kinds render the same
                // way apart from the info string.
                override fun configureVisitor(builder: MarkdownRenderer2.Builder) {
                    builder.on(FencedCodeBlock::class.java, object : MarkdownRenderer2.NodeRenderer {
                        override fun visit(visitor: MarkdownRenderer2, node: Node) {
                            val fencedCodeBlock = node as FencedCodeBlock
                            val info = fencedCodeBlock.info
                            val literal = fencedCodeBlock.literal
                            this@MarkDownBuilder.renderCodeBlock(visitor, info, literal, fencedCodeBlock)
                        }
                    })
                    builder.on(IndentedCodeBlock::class.java, object : MarkdownRenderer2.NodeRenderer {
                        override fun visit(visitor: MarkdownRenderer2, node: Node) {
                            val indentedCodeBlock = node as IndentedCodeBlock
                            val literal = indentedCodeBlock.literal
                            // Indented blocks have no info string, so null goes to both the
                            // highlighter and CODE_BLOCK_INFO.
                            this@MarkDownBuilder.renderCodeBlock(visitor, null, literal, indentedCodeBlock)
                        }
                    })
                }

                override fun configureConfiguration(builder: MarkdownConfiguration.Builder) {
                    if (linkResolver != null) {
                        builder.linkResolver(linkResolver)
                    }
                }

                // Every call reads the resources again from the view's context. The heading
                // multiplier array has six entries: 1.25, then 1.125, then 1.0 for the remaining
                // four.
                override fun configureTheme(builder: MarkdownTheme.Builder) {
                    LogUtils2.logInfo(logTag, " configureTheme")
                    val context = superTextLayoutView.context
                    // Thematic and heading breaks share dividerHeight and dividerColor. The
                    // thematic height uses getDimensionPixelSize, which rounds and keeps a
                    // non-zero size at least 1. The heading height uses getDimensionPixelOffset,
                    // which truncates. For 0.6px the first gives 1 and the second gives 0.
                    builder.blockMargin(context.resources.getDimensionPixelSize(DimenIds.blockMargin))
                        .linkColor(ThemeUtils.resolveAttr(context, AttrIds.linkColor))
                        .blockQuoteWidth(context.resources.getDimensionPixelSize(DimenIds.blockQuoteWidth))
                        .bulletWidth(context.resources.getDimensionPixelSize(MarkdownDimens.bulletWidth))
                        .codeBlockMargin(context.resources.getDimensionPixelSize(DimenIds.codeBlockMargin))
                        .codeBackgroundColor(ContextCompat.getColor(context, SuperTextLayoutView.codeBackgroundColor))
                        .codeTextSize(context.resources.getDimensionPixelSize(DimenIds.codeTextSize))
                        .codeBlockBackgroundColor(ContextCompat.getColor(
                            context,
                            SuperTextLayoutView.codeBlockBackgroundColor
                        ))
                        .codeBlockTextSize(context.resources.getDimensionPixelSize(DimenIds.codeBlockTextSize))
                        .codeBlockTextColor(ContextCompat.getColor(
                            context,
                            SuperTextLayoutView.codeBlockTextColor
                        ))
                        .codeTextColor(ThemeUtils.resolveAttr(context, AttrIds.codeTextColor))
                        .headingTextSizeMultipliers(
                        floatArrayOf(
                            1.25f, 1.125f, 1.0f, 1.0f, 1.0f, 1.0f
                        )
                    )
                        .thematicBreakHeight(context.resources.getDimensionPixelSize(DimenIds.dividerHeight))
                        .thematicBreakColor(ContextCompat.getColor(
                            context,
                            SuperTextLayoutView.dividerColor
                        ))
                        .headingBreakHeight(context.resources.getDimensionPixelOffset(DimenIds.dividerHeight))
                        .headingBreakColor(ContextCompat.getColor(
                            context,
                            SuperTextLayoutView.dividerColor
                        ))
                        .paragraphMarginTop(context.resources.getDimensionPixelSize(MarkdownDimens.paragraphMarginTop))
                        .paragraphMarginBottom(context.resources.getDimensionPixelSize(MarkdownDimens.paragraphMarginBottom))
                        .listItemSpacing(context.resources.getDimensionPixelSize(MarkdownDimens.listItemSpacing))
                        .listItemColor(ThemeUtils.resolveAttr(context, AttrIds.listItemColor))
                }

                override fun configureSpansFactory(builder: NodeSpanFactories.Builder) {
                    // Emphasis nodes get a NoSkewSpan. ListItem nodes get the fixed leading margin through
                    // appendFactory.
                    builder.setFactory(Emphasis::class.java, { _, _ -> NoSkewSpan() })
                    // The factory reads the theme from the configuration and builds a fresh
                    // MarkdownLeadingMarginSpan for each list item node, using the view's context.
                    builder.appendFactory(ListItem::class.java, { configuration, _ ->
                        val theme = configuration.theme()
                        MarkdownLeadingMarginSpan(theme, superTextLayoutView.context)
                    })
                }
            })
            .usePlugin(CorePlugins.create())
            .usePlugin(
                TextOptions.Default.create(
                    textSize,
                    object : TextOptions.Configurer {
                        // Turns on inline and block handling and sets the text color from
                        // ColorResIds.textColor through the view's context. The text size is
                        // passed to create separately.
                        override fun configure(builder: TextOptions.Builder) {
                            builder
                                .inlinesEnabled(true)
                                .blocksEnabled(true)
                                .theme()
                                .textColor(ContextCompat.getColor(
                                    superTextLayoutView.context,
                                    ColorResIds.textColor
                                ))
                        }
                    }, isSelection
                )
            )
            .usePlugin(SpacingOptions.Default.create(linkWidth, paint, object : SpacingOptions.Configurer{
                // Table paddings, borders, colors and margins all come from resources, and some
                // settings share one dimension. tableBorderWidth feeds the border width, corner
                // radius, header border and outer border, and dividerHeight feeds the divider
                // width.
                override fun configure(builder: SpacingConfig.Builder) {
                    val context = superTextLayoutView.context
                    builder.tableCellPadding(context.resources.getDimensionPixelOffset(DimenIds.tableCellPadding))
                        .tableCellPaddingTop(context.resources.getDimensionPixelOffset(DimenIds.tableCellPaddingTop))
                        .tableCellPaddingBottom(context.resources.getDimensionPixelOffset(DimenIds.tableCellPaddingBottom))
                        .tableBorderWidth(context.resources.getDimensionPixelOffset(DimenIds.tableBorderWidth))
                        .tableCornerRadius(context.resources.getDimensionPixelOffset(DimenIds.tableBorderWidth))
                        .tableBorderColor(ContextCompat.getColor(context, SuperTextLayoutView.tableBorderColor))
                        .tableDividerWidth(context.resources.getDimensionPixelSize(DimenIds.dividerHeight))
                        .tableHeaderBorderWidth(context.resources.getDimensionPixelOffset(DimenIds.tableBorderWidth))
                        .tableHeaderBackgroundColor(ContextCompat.getColor(context, SuperTextLayoutView.tableHeaderBackgroundColor))
                        .tableMarginStart(context.resources.getDimensionPixelOffset(DimenIds.leadingMargin))
                        .tableOuterBorderWidth(context.resources.getDimensionPixelOffset(DimenIds.tableBorderWidth))
                        .tableOddRowColor(ContextCompat.getColor(
                            context,
                            SuperTextLayoutView.tableOddRowColor
                        ))
                        .tableEvenRowColor(ContextCompat.getColor(
                            context,
                            SuperTextLayoutView.tableEvenRowColor
                        ))
                        .tableMarginBottom(context.resources.getDimensionPixelOffset(DimenIds.codeBlockTextSize))
                }
            }))
            .usePlugin(LinkMovementPlugin.create(SpanClickPlugin(superTextLayoutView.context,
                SpanClickMovementMethod(SpanLinkMovementMethod))))
            .build(superTextLayoutView).also {
                // Runs once build has returned. The offset dimension is negated, so a 4px resource
                // stores -4. If the dimension is 0, setCachedFlag ignores it and the stored value
                // stays as it was.
                SpanPositions.setCachedFlag(-superTextLayoutView.context.resources.getDimensionPixelOffset(MarkdownDimens.spanOffset))
            }
    }

    /**
     * Called by both code block visitors. Between blockStart and blockEnd it appends a newline,
     * the highlighted literal, a closing newline from ensureNewLine and a no-break space. It then
     * applies the node's spans from len to the end. Example: the buffer holds 10 characters and
     * the highlighter returns "x=1". Then len is 10, and the spans cover "\nx=1\n" plus the
     * no-break space, which is 6 characters.
     */
    fun renderCodeBlock(
        visitor: MarkdownRenderer2,
        info: String?, literal: String,
        node: Node
    ) {
        visitor.blockStart(node)
        // len is taken before the leading newline is appended, so that newline falls inside the
        // span range.
        val len: Int = visitor.length()
        visitor.builder().append('\n')
            .append(visitor.configuration().syntaxHighlight().highlight(info, literal))
        visitor.ensureNewLine()
        visitor.builder().append('\u00a0') // non-breaking space

        // The info is stored in the render props before setSpansForNodeOptional runs, so the props
        // hold this block's info while its spans are applied. For indented blocks the stored value
        // is null.
        CoreProps.CODE_BLOCK_INFO.set(visitor.renderProps(), info)

        visitor.setSpansForNodeOptional(node, len)
        visitor.blockEnd(node)
    }
}
