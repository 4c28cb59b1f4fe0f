package com.oplus.scanner.common.utils

import android.content.Context

class TempCache(private val context: Context) : LocalCache(context) {
    companion object
    /**
     * Selects the "temp" subdirectory for this cache.
     */
    override val subDirName: String
        get() = "temp"
}
