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

/**
 * @description: string 转换成 link 类型
 *
 */
fun String.parseLinkType(): ExtendLinkType? {
    // Exact, case-sensitive match on each key; other strings give null.
    return when {
        this == ExtendLinkType.DASH.key -> ExtendLinkType.DASH
        this == ExtendLinkType.IMAGE.key -> ExtendLinkType.IMAGE
        else -> null
    }
}
