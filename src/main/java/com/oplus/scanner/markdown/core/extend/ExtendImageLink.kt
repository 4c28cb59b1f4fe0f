/*
 * Image variant of ExtendLink that keeps the same destination and title but reports the IMAGE link
 * type.
 */
package com.oplus.scanner.markdown.core.extend

import androidx.annotation.Keep

/**
 * @description: 图片链接
 */
@Keep
class ExtendImageLink(destination: String? = null, title: String? = null): ExtendLink(destination, title) {

    override val type: ExtendLinkType
        get() = ExtendLinkType.IMAGE
}
