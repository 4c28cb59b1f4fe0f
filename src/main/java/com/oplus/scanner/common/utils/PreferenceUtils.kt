/*
 * Reads and writes typed SharedPreferences values, choosing the getter or putter from the runtime
 * type of the default or value passed in. The unnamed variants use the file "<package
 * name>_preferences" in private mode, and the file variants take any other name. Only Int,
 * Boolean, Float, Long and String are handled.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.content.SharedPreferences

object PreferenceUtils {
    /**
     * Preferences file name
     */
    private fun getPreferencesFileName(context: Context): String {
        val name = context.packageName
        return "${name}_preferences"
    }

    /**
     * Get preference
     */
    @JvmStatic
    fun <T> getPreference(
        context: Context,
        key: String,
        def: T,
    ): T {
        return getPreferenceFromFile(context, getPreferencesFileName(context), key, def)
    }

    @JvmStatic
    fun <T> getPreferenceFromFile(
        context: Context,
        filename: String,
        key: String,
        def: T,
    ): T {
        val prefs: SharedPreferences =
            context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        // Any other type, including a null default, returns def without reading. A key stored
        // under a different type makes the typed getter throw ClassCastException.
        if (def is Int) {
            return prefs.getInt(key, def) as T
        } else if (def is Boolean) {
            return prefs.getBoolean(key, def) as T
        } else if (def is Float) {
            return prefs.getFloat(key, def) as T
        } else if (def is Long) {
            return prefs.getLong(key, def) as T
        } else if (def is String) {
            return prefs.getString(key, def) as T
        }

        return def
    }

    /**
     * Save preference to xml file
     */
    @JvmStatic
    fun <T> putPreference(
        context: Context,
        key: String,
        value: T,
    ) {
        putPreferenceToFile(context, getPreferencesFileName(context), key, value)
    }

    @JvmStatic
    fun <T> putPreferenceToFile(
        context: Context,
        filename: String,
        key: String,
        value: T,
    ) {
        val prefs: SharedPreferences =
            context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Unsupported types write nothing, but apply still runs; apply saves asynchronously, so
        // the file may not be updated when this returns.
        if (value is Int) {
            editor.putInt(key, value)
        } else if (value is Boolean) {
            editor.putBoolean(key, value)
        } else if (value is Float) {
            editor.putFloat(key, value)
        } else if (value is Long) {
            editor.putLong(key, value)
        } else if (value is String) {
            editor.putString(key, value)
        }
        editor.apply()
    }

    // The name another caller uses for a string preference.
    @JvmStatic
    fun getString(context: Context, key: String, defaultValue: String): String =
        getPreference(context, key, defaultValue)
}
