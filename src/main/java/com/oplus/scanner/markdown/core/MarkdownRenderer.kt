package com.oplus.scanner.markdown.core

import android.content.Context
import android.text.Spanned
import android.widget.TextView
import app.ui.link.SpanProps
import org.commonmark.parser.Parser

/**
 * Turns markdown text into styled text for one TextView, through its plugins. The core service
 * plugin is set up first, so the others can replace or add to what it registers.
 */
class MarkdownRenderer private constructor(
    private val parser: Parser,
    private val visitorBuilder: MarkdownRenderer2.Builder,
    private val configuration: MarkdownConfiguration,
    private val registry: MarkdownRegistry
) {
    /** Where a renderer may run its background work. */
    interface ExecutorFactory

    fun configuration(): MarkdownConfiguration = configuration

    /** The registered plugin of [type], or null when it was not added. */
    fun <P : MarkdownPlugin> getPlugin(type: Class<P>): P? = registry.find(type)

    fun render(markdown: String): Spanned {
        val node = parser.parse(markdown)
        val plugins = registry.plugins()
        plugins.forEach { it.beforeRender(node) }
        val visitor = visitorBuilder.build(configuration, SpanProps())
        node.accept(visitor)
        plugins.forEach { it.afterRender(node, visitor) }
        return visitor.builder()
    }

    class Builder internal constructor(private val context: Context, private val isSelection: Boolean) {
        private val plugins = ArrayList<MarkdownPlugin>()

        fun usePlugin(plugin: MarkdownPlugin): Builder {
            plugins.add(plugin)
            return this
        }

        fun build(textView: TextView): MarkdownRenderer {
            val ordered = plugins.filterIsInstance<MarkdownCoreService>() +
                plugins.filter { it !is MarkdownCoreService }
            val registryBuilder = MarkdownRegistry.Builder(ordered)
            ordered.forEach { it.configure(registryBuilder) }

            val parserBuilder = Parser.builder()
            val themeBuilder = MarkdownTheme.builderWithDefaults(context)
            val configurationBuilder = MarkdownConfiguration.Builder()
            val visitorBuilder = MarkdownRenderer2.Builder()
            val spansBuilder = NodeSpanFactories.Builder()
            for (plugin in ordered) {
                plugin.configureParser(parserBuilder)
                plugin.configureTheme(themeBuilder)
                plugin.configureConfiguration(configurationBuilder)
                plugin.configureVisitor(visitorBuilder)
                plugin.configureSpansFactory(spansBuilder)
            }
            val configuration =
                configurationBuilder.build(themeBuilder.build(), spansBuilder.build(), isSelection)
            ordered.forEach { it.onAttached(textView) }
            return MarkdownRenderer(parserBuilder.build(), visitorBuilder, configuration, registryBuilder.build())
        }
    }

    companion object {
        @JvmStatic
        fun builder(context: Context, isSelection: Boolean) = Builder(context, isSelection)
    }
}
