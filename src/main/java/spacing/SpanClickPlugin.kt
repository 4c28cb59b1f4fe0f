package spacing

import android.content.Context
import android.text.method.MovementMethod
import android.widget.TextView
import com.oplus.scanner.markdown.core.MarkdownCoreService
import com.oplus.scanner.markdown.core.MarkdownPlugin
import com.oplus.scanner.markdown.core.MarkdownRegistry

/**
 * Gives the text view the movement method that dispatches clicks on link and footnote spans, in
 * place of the core's default.
 */
class SpanClickPlugin(private val context: Context, private val movementMethod: MovementMethod) : MarkdownPlugin() {

    override fun configure(registry: MarkdownRegistry.Builder) {
        registry.register(MarkdownCoreService::class.java).enable(true)
    }

    override fun onAttached(textView: TextView) {
        textView.movementMethod = movementMethod
    }
}
