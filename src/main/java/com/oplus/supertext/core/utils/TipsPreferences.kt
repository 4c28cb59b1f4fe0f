package com.oplus.supertext.core.utils

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The selection guide's stored state: whether the user dismissed it and how often it was shown.
 */
object TipsPreferences {
    private const val KEY_GUIDE_DISMISSED = "super_text_guide_dismissed"
    private const val KEY_GUIDE_SHOW_COUNT = "super_text_guide_show_count"

    fun isGuideDismissed(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_GUIDE_DISMISSED, false)

    fun setGuideDismissed(context: Context, dismissed: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_GUIDE_DISMISSED, dismissed).apply()
    }

    fun getShowCount(context: Context): Int =
        PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_GUIDE_SHOW_COUNT, 0)

    fun setShowCount(context: Context, count: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_GUIDE_SHOW_COUNT, count).apply()
    }
}
