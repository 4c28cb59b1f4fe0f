/*
 * Registers and enables the core markdown service when the registry is configured, and once
 * attached to a text view installs the movement method given at construction; a null movement
 * method makes attachment do nothing.
 */
package app.markdown.link

import android.text.method.MovementMethod
import android.widget.TextView
import com.oplus.scanner.markdown.core.MarkdownCoreService
import com.oplus.scanner.markdown.core.MarkdownPlugin
import com.oplus.scanner.markdown.core.MarkdownRegistry

class LinkMovementPlugin(
    private val movementMethod: MovementMethod?
) : MarkdownPlugin() {
    companion object {
        /**
         * The factory only takes a non-null movement method, while the constructor also accepts
         * null.
         */
        fun create(movementMethod: MovementMethod): LinkMovementPlugin {
            return LinkMovementPlugin(movementMethod = movementMethod)
        }
    }

    override fun configure(registry: MarkdownRegistry.Builder) {
        // Enabling the core service is the only change this plugin makes to the registry.
        registry.register(MarkdownCoreService::class.java).enable(true)
    }

    /**
     * The text view gets this plugin's movement method in place of the core's default.
     */
    override fun onAttached(textView: TextView) {
        // A null movement method leaves whatever movement method the view already has.
        movementMethod?.let { textView.movementMethod = it }
    }
}
