/*
 * A LocalCache subclass whose getSubDir returns "temp" as its subdirectory name.
 */
package com.oplus.docscanner.common.utils

import android.content.Context

class TempStore(private val context2: Context) : LocalCache(context2) {
    override fun getSubDir(): String {
        return "temp"
    }

    companion object {

    }
}
