package com.oplus.scanner.markdown.core

/**
 * The core plugin as other plugins see it: a plugin that sets its own movement method on the text
 * view enables this, and the core then leaves the view's movement method alone.
 */
abstract class MarkdownCoreService : MarkdownPlugin() {
    var hasExplicitMovementMethod = false
        private set

    fun enable(explicitMovementMethod: Boolean): MarkdownCoreService {
        hasExplicitMovementMethod = explicitMovementMethod
        return this
    }
}
