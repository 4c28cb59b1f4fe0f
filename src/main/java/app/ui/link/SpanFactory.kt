package app.ui.link

import com.oplus.scanner.markdown.core.MarkdownConfiguration

/**
 * Makes the span (or an array of spans, or null for none) for one rendered markdown node, from
 * the configuration and the node's render properties.
 */
fun interface SpanFactory {
    fun create(configuration: MarkdownConfiguration, props: SpanProps): Any?
}
