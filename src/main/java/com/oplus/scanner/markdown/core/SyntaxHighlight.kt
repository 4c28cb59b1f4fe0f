package com.oplus.scanner.markdown.core

/**
 * Turns the code of a code block into the text shown; [info] is the fence info (language), null
 * for indented blocks. The default shows the code as it is.
 */
fun interface SyntaxHighlight {
    fun highlight(info: String?, code: String): CharSequence

    companion object {
        @JvmField
        val NONE = SyntaxHighlight { _, code -> code }
    }
}
