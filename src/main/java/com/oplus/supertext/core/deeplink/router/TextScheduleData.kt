/*
 * Stores a schedule's start and end times as millisecond strings, so equality and hashing compare
 * exact text: "1000" and "01000" count as different times even though they name the same instant.
 */
package com.oplus.supertext.core.deeplink.router

import androidx.annotation.Keep

/**
 * 日程信息存储
 * @property startTimeMills 开始时间,以milliseconds为单位
 * @property endTimeMills 结束时间,以milliseconds为单位
 */
@Keep
data class TextScheduleData(val startTimeMills: String, val endTimeMills: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextScheduleData) return false

        if (startTimeMills != other.startTimeMills) return false
        if (endTimeMills != other.endTimeMills) return false

        return true
    }

    /**
     * The result is 31 × h(start) + h(end), so swapping start and end usually changes the hash.
     */
    override fun hashCode(): Int {
        var result = startTimeMills.hashCode()
        result = 31 * result + endTimeMills.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextScheduleData{" +
            "startTimeMills='" + startTimeMills + '\'' +
            ", endTimeMills='" + endTimeMills + '\'' + '}'
    }
}
