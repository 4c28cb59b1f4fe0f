/*
 * Turns link props into spans according to the type parsed from the destination. Image links
 * become ImageSpan2 objects cached by their full link key, dashed links get a new
 * DashedUnderlineLinkSpan each time, and unrecognized types yield no span. The TextView and
 * enabled flag are captured only when an image span is first built.
 */
package app.markdown.span

import android.widget.TextView
import app.markdown.span2.DashedUnderlineLinkSpan
import app.markdown.span2.ImageSpan2
import app.text.parsePrefixInt
import app.ui.link.SpanFactory
import app.ui.link.SpanProps
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.markdown.core.CoreProps
import com.oplus.scanner.markdown.core.MarkdownConfiguration
import com.oplus.scanner.markdown.core.extend.ExtendLinkKey
import com.oplus.scanner.markdown.core.extend.ExtendLinkType
import com.oplus.scanner.markdown.core.extend.parseLinkType
import java.util.concurrent.ConcurrentHashMap

internal class LinkSpanFactory(private val enabled: Boolean? = false) : SpanFactory {

    private val tag = "ExtendLinkSpanFactory"
    /**
     * Holds image spans only, since dashed spans are never stored.
     */
    private val spanCache = ConcurrentHashMap<ExtendLinkKey, ImageSpan2>()

    fun setTextView(textView: TextView?) {
        this.textView = textView
    }

    private var textView: TextView? = null
    private fun createSpan(configuration: MarkdownConfiguration, props: SpanProps): Any? {
        val label = CoreProps.EXTEND_LINK_LABEL.get(props, "") as String
        val title = CoreProps.EXTEND_LINK_TITLE.get(props, "") as String
        val destination = CoreProps.EXTEND_LINK_DESTINATION.get(props, "") as String
        // The end offset comes as a string defaulting to "0", so any non-numeric value makes toInt
        // throw.
        val endOffset = (CoreProps.EXTEND_LINK_END_OFFSET.get(props, "0") as String).toInt()
        val linkType = destination.parseLinkType()
        val linkKey = ExtendLinkKey().apply {
            this.label = label
            this.title = title
            this.destination = destination
            // Only for image destinations is a leading integer parsed from the title; every other
            // type uses 0.
            this.startOffset =
                if (destination == ExtendLinkType.IMAGE.type) title.parsePrefixInt() else 0
            this.endOffset = endOffset
        }
        return when (linkType) {
            ExtendLinkType.IMAGE -> getOrCreateImageSpan(linkKey)

            ExtendLinkType.DASH ->
                DashedUnderlineLinkSpan(configuration.theme(), title, configuration.linkResolver())

            // An unparsed link type produces null, so no span is applied.
            null -> null
        }
    }

    private fun getOrCreateImageSpan(linkKey: ExtendLinkKey) =
        spanCache[linkKey] ?: kotlin.run {
            // A cache miss builds the span with the current textView; that span is reused until
            // clearCache.
            ImageSpan2(textView, linkKey, enabled).also { span ->
                spanCache[linkKey] = span
            }
        }

    override fun create(configuration: MarkdownConfiguration, props: SpanProps): Any? {
        return createSpan(configuration, props)
    }

    /**
     * After clearing, image spans are rebuilt on the next create with the current TextView.
     */
    fun clearCache() {
        LogUtils2.logInfo(tag, "resetCache")
        spanCache.clear()
    }
}
