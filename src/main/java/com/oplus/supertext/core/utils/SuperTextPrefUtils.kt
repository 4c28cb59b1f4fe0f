/*
 * Keeps tip counters in the default SharedPreferences and decides whether a tip may still be
 * shown: it is allowed while its stored count is below 2. The text-extract tip uses one key, while
 * the sliding-selection tip keeps separate dynamic and static keys chosen by isDynamic. Each adder
 * reads the current count, adds to it and writes the sum back, so shown-or-not checks depend on
 * how many adds ran before.
 */
package com.oplus.supertext.core.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

object SuperTextPrefUtils {

    fun addTipsCount(context: Context, count: Int = 1) {
        val newCount = getTipsCount(context) + count
        setPreferenceValue(context, KEY_TEXT_EXTRACT_TIPS_COUNT, newCount)
    }

    // 文本提取操作提示是否可显示
    fun canShowTextExtractTips(context: Context): Boolean =
        getTipsCount(context) < MAX_TEXT_EXTRACT_TIPS_COUNT

    fun addSelectionCount(context: Context, isDynamic: Boolean = true, count: Int = 1) {
        val newCount = getSelectionCount(context, isDynamic) + count
        setPreferenceValue(
            context,
            if (isDynamic) KEY_SLIDING_DYNAMIC_SELECTION_COUNT else KEY_SLIDING_SELECTION_COUNT,
            newCount
        )
    }

    // 滑动分割操作提示次数增加 2
    fun incrementSelectionCount(context: Context, isDynamic: Boolean = true) {
        // Adding 2 to a fresh counter gives 0 + 2 = 2, which is not below the limit of 2, so a
        // single call stops the selection tip from showing again.
        addSelectionCount(context, isDynamic, 2)
    }

    // 滑动分割提示是否可显示
    fun canShowSelectionTip(context: Context, isDynamic: Boolean): Boolean {
        return getSelectionCount(context, isDynamic) < MAX_SELECTION_TIPS_COUNT
    }

    private fun getTipsCount(context: Context): Int =
        getPreferenceValue(
            context,
            KEY_TEXT_EXTRACT_TIPS_COUNT,
            0
        )

    private fun getSelectionCount(context: Context, isDynamic: Boolean): Int = getPreferenceValue(
        context,
        if (isDynamic) KEY_SLIDING_DYNAMIC_SELECTION_COUNT else KEY_SLIDING_SELECTION_COUNT,
        0
    )

    @Suppress("UNCHECKED_CAST")
    private fun <T> getPreferenceValue(context: Context, key: String, value: T): T {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        try {
            if (value is Int) {
                return prefs.getInt(key, value) as T
            }
            if (value is Boolean) {
                return prefs.getBoolean(key, value) as T
            }
        } catch (e: Exception) {
            SuperTextLog.error(TAG, "err = ${e.message}")
        }
        return value
    }

    private fun <T> setPreferenceValue(context: Context, key: String, value: T) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor: SharedPreferences.Editor = prefs.edit()

        // Values other than Int or Boolean are skipped, and apply still runs with nothing put.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
        }

        // apply updates the in-memory value at once and writes to disk asynchronously, so a
        // following read sees the new count.
        editor.apply()
    }

    private const val TAG = "SuperTextPrefUtils"
    private const val KEY_TEXT_EXTRACT_TIPS_COUNT = "pref_text_extract_tips_count"
    private const val KEY_SLIDING_DYNAMIC_SELECTION_COUNT = "sliding_dynamic_selection_count"
    private const val KEY_SLIDING_SELECTION_COUNT = "sliding_selection_count"
    private const val MAX_TEXT_EXTRACT_TIPS_COUNT = 2
    private const val MAX_SELECTION_TIPS_COUNT = 2
}
