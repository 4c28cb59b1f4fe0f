/*
 * Holds a parsed token's content and platform code, plus a supplier value that is the same on
 * every instance.
 */
package com.oplus.supertext.core.deeplink.router

import androidx.annotation.Keep

/**
 * 解析到的token
 */
@Keep
data class TextTokenData(val content: String, val platform: Int) {
    /**
     * Not a constructor property, so it stays out of equals and hashCode; being identical on every
     * instance, it could not make two tokens differ anyway, though toString prints it.
     */
    val supplier: String = "BIJIAGOU"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextTokenData) return false

        if (content != other.content) return false
        return platform == other.platform
    }

    override fun hashCode(): Int {
        var result = content.hashCode()
        result = 31 * result + platform.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextTokenData{" +
            "content='" + content + '\'' +
            ", supplier='" + supplier + '\'' +
            ", platform='" + platform + '\'' +
            '}'
    }
}
