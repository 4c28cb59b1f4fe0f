package markdownspan

import android.text.TextPaint
import com.oplus.scanner.markdown.core.MarkdownPlugin
import spacing.SpacingConfig

/**
 * Holds the table spacing and the width that rendered blocks may take; the view updates the
 * width when it is laid out and resets the plugin before a new text.
 */
class MarkdownSpanPlugin(val config: SpacingConfig, initialWidth: Int, val paint: TextPaint) : MarkdownPlugin() {
    private val initialWidth = initialWidth

    var maxWidth = initialWidth
        private set

    fun setMaxWidth(width: Int) {
        maxWidth = width
    }

    /** Back to the width the plugin was made with. */
    fun reset() {
        maxWidth = initialWidth
    }
}
