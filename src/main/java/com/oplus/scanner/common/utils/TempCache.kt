/*
 * Names its LocalCache subdirectory "temp"; everything else is inherited.
 */
package com.oplus.scanner.common.utils

import android.content.Context

class TempCache(private val context: Context) : LocalCache(context) {
    override fun getSubDirName(): String = "temp"

    companion object
}
