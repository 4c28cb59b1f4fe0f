package plugins

import com.oplus.scanner.markdown.core.CorePlugin

/**
 * Makes the core plugin that every markdown renderer starts from.
 */
object CorePlugins {
    @JvmStatic
    fun create(): CorePlugin = CorePlugin.create()
}
