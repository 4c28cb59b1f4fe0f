/*
 * ExtendLink subtype that reports ExtendLinkType.DASH; destination and title default to null, and
 * @Keep protects the class from shrinking.
 */
package com.oplus.scanner.markdown.core.dash

import androidx.annotation.Keep
import com.oplus.scanner.markdown.core.extend.ExtendLink
import com.oplus.scanner.markdown.core.extend.ExtendLinkType

@Keep
class DashLink constructor(destination: String? = null, title: String? = null) : ExtendLink(destination, title) {
    override val type: ExtendLinkType
        get() = ExtendLinkType.DASH
}
