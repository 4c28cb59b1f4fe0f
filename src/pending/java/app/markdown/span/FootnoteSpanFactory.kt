/*
 * Builds FootnoteSpan objects from footnote props and reuses them through a cache keyed by
 * reference position. The TextView set beforehand and the theme colors, size and radius are
 * captured only when a span is first created. clearCache drops all cached spans, so later calls
 * rebuild them with the current view and theme.
 */
package app.markdown.span

import android.widget.TextView
import app.markdown.span2.FootnoteSpan
import app.ui.link.SpanFactory
import app.ui.link.SpanProps
import com.oplus.scanner.markdown.core.CoreProps
import com.oplus.scanner.markdown.core.MarkdownConfiguration
import com.oplus.scanner.markdown.core.extend.ExtendFootnoteKey
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

internal class FootnoteSpanFactory(private val enabled: Boolean? = false) : SpanFactory {

    private val tag = "ExtendFootnoteSpanFactory"
    /**
     * Maps each footnote key to the span built for it, so repeated create calls for the same key
     * return the same object.
     */
    private val spanCache = ConcurrentHashMap<ExtendFootnoteKey, FootnoteSpan>()

    fun setTextView(textView: TextView?) {
        this.textView = textView
    }

    /**
     * Must be set before create for new spans to receive it; spans already cached keep the view
     * they were built with.
     */
    private var textView: TextView? = null
    private fun createSpan(configuration: MarkdownConfiguration, props: SpanProps): FootnoteSpan {
        // Missing props default to an empty content list, reference index 0 and offset 1.
        val footnoteContent =
            CoreProps.EXTEND_FOOTNOTE_CONTENT.get(props, arrayListOf<String?>()) as ArrayList<String>
        val footnoteReferenceIndex = CoreProps.EXTEND_FOOTNOTE_REFERENCE_INDEX.get(props, 0) as Int
        val referenceOffset = CoreProps.EXTEND_FOOTNOTE_REFERENCE_OFFSET.get(props, 1) as Int
        val extendFootnoteKey = ExtendFootnoteKey().apply {
            index = referenceOffset
            startOffset = footnoteReferenceIndex
        }

        // A cache hit returns the existing span unchanged, even if the content or theme differs.
        return spanCache[extendFootnoteKey] ?: kotlin.run {
            FootnoteSpan(
                footnoteContent,
                textView,
                textColor = configuration.theme().footnoteTextColor(),
                backgroundColor = configuration.theme().footnoteBackgroundColor(),
                textSize = configuration.theme().footnoteTextSize(),
                cornerRadius = configuration.theme().footnoteCornerRadius()
            ).also { span ->
                spanCache[extendFootnoteKey] = span
            }
        }
    }

    override fun create(configuration: MarkdownConfiguration, props: SpanProps): FootnoteSpan {
        return createSpan(configuration, props)
    }

    fun clearCache() {
        spanCache.clear()
    }
}
