package com.oplus.scanner.common.utils

import android.content.Context

object RegionUtils {
    /** Overseas is the export build of the app. */
    @JvmStatic
    fun isOverseas(context: Context): Boolean = PkgUtils.isExport(context)
}
