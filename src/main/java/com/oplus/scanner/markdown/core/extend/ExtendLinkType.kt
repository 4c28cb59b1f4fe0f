package com.oplus.scanner.markdown.core.extend

/**
 * The kinds of extended link a markdown result carries; [key] is the destination that names the
 * kind.
 */
enum class ExtendLinkType(val key: String) {
    DASH("dash"),
    IMAGE("image");

    val type: String
        get() = key
}
