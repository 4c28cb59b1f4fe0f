package com.oplus.scanner.markdown.core

/**
 * The plugins of one renderer.
 */
class MarkdownRegistry private constructor(private val plugins: List<MarkdownPlugin>) {

    fun plugins(): List<MarkdownPlugin> = plugins

    fun <P : MarkdownPlugin> find(type: Class<P>): P? =
        plugins.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }

    class Builder internal constructor(private val plugins: List<MarkdownPlugin>) {
        /**
         * The registered plugin of [type]; a plugin that needs another one fails the build when it
         * was not added.
         */
        fun <P : MarkdownPlugin> register(type: Class<P>): P =
            plugins.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
                ?: throw IllegalStateException("Requested plugin is not added: ${type.name}")

        internal fun build() = MarkdownRegistry(plugins)
    }
}
