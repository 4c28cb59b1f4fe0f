package com.oplus.scanner.markdown.core.extend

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
