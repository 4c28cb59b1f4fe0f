package com.oplus.scanner.markdown.core

/**
 * A plugin that only overrides the configure hooks it needs.
 */
abstract class MarkdownExtension : MarkdownPlugin()
