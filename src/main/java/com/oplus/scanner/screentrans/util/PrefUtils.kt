package com.oplus.scanner.screentrans.util

import android.content.Context
import com.oplus.scanner.common.utils.PreferenceUtils

/**
 * Screen translation's preference writes, kept in the app's default preference file.
 */
object PrefUtils {
    @JvmStatic
    fun putValue(context: Context, key: String, value: Boolean) {
        PreferenceUtils.putPreference(context, key, value)
    }

    @JvmStatic
    fun putString(context: Context, key: String, value: String) {
        PreferenceUtils.putPreference(context, key, value)
    }
}
