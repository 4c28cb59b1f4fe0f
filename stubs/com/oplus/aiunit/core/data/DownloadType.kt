// Stand-in for the AI unit SDK's download state of a scene's model: none needed, a new one, or a
// lost one to fetch again.
package com.oplus.aiunit.core.data

enum class DownloadType(val value: Int) {
    DOWNLOAD_NONE(0),
    DOWNLOAD_NEW(1),
    DOWNLOAD_LOST(2);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): DownloadType = values().firstOrNull { it.value == value } ?: DOWNLOAD_NONE
    }
}
