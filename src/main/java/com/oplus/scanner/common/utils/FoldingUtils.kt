/*
 * Reports folding mode as on only when the global setting equals exactly 1; an absent setting
 * counts as 0.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.provider.Settings

object FoldingUtils {

    @JvmStatic
    fun isFoldingModeEnabled(context: Context): Boolean {
        return Settings.Global.getInt(
            context.contentResolver,"oplus_system_folding_mode", 0) == 1
    }
}
