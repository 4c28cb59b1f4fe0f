/*
 * Carries the text, numeric type and event ID for one routed function; equals, hashCode and
 * toString are written by hand and use all three fields.
 */
package com.oplus.supertext.core.deeplink.router

import androidx.annotation.Keep

/**
 * 机能路由内容
 * @property type 机能类型
 * @property aiTrackId 事件ID
 */
@Keep
data class BodyData(
    val text: String,
    val type: Int,
    val aiTrackId: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BodyData) return false

        if (text != other.text) return false
        if (type != other.type) return false
        if (aiTrackId != other.aiTrackId) return false

        return true
    }

    /**
     * Since an Int hashes to itself, the result is (h(text) × 31 + type) × 31 + h(aiTrackId); for
     * type 3 that is 961·h(text) + 93 + h(aiTrackId), with Int overflow wrapping silently.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + aiTrackId.hashCode()

        return result
    }

    override fun toString(): String {
        return "BodyData{" +
            "text='" + text + '\'' +
            ", type='" + type + '\'' +
            ", aiTrackId='" + aiTrackId + '\'' + '}'
    }
}
