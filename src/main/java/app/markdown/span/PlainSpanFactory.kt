/*
 * Supplies a new PlainSpan for every create call, ignoring the configuration and the span props.
 */
package app.markdown.span

import app.markdown.span2.PlainSpan
import app.ui.link.SpanFactory
import app.ui.link.SpanProps
import com.oplus.scanner.markdown.core.MarkdownConfiguration

internal class PlainSpanFactory : SpanFactory {

    override fun create(configuration: MarkdownConfiguration, props: SpanProps): Any {
        return PlainSpan()
    }
}
