// Stand-in for the tracking SDK's event levels (outside code): how soon and on which network an
// event is sent.
package com.heytap.nearx.track.internal.cloudctrl

enum class EventLevel(val value: Int) {
    REALTIME_DATA(0), CORE_DATA(1), SUB_CORE_DATA(2), NO_CORE_DATA(3);

    companion object {
        fun fromValue(value: Int): EventLevel = values().firstOrNull { it.value == value } ?: CORE_DATA
    }
}
