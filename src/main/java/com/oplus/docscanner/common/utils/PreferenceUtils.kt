/*
 * Reads and writes single typed values in a SharedPreferences file, using by default the file
 * named after the package with "_preferences" appended. The default-file methods forward to the
 * file-taking ones. Those pick the SharedPreferences getter or editor put by the runtime type of
 * the passed value, and reads use that value as the default. Types other than Int, Boolean, Float,
 * Long and String are returned unchanged on read and skipped on put.
 */
package com.oplus.docscanner.common.utils

import android.content.Context

object PreferenceUtils {

    @JvmStatic
    private fun getPreferencesName(context: Context) : String {
        // For example, package "a.b" gives the file "a.b_preferences".
        return context.packageName + "_preferences"
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getPreference(context: Context, key: String, value: T) : T {
        return getPreferenceInFile(context, getPreferencesName(context), key, value)
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getPreferenceInFile(context: Context, fileName: String, key: String, value: T): T {
        val sharedPref = context.getSharedPreferences(
            fileName, Context.MODE_PRIVATE
        )
        // A null default matches no branch and is returned as is, without touching the file.
        return when (value) {
            is Int -> sharedPref.getInt(key, value) as T
            is Boolean -> sharedPref.getBoolean(key, value) as T
            is Float -> sharedPref.getFloat(key, value) as T
            is Long -> sharedPref.getLong(key, value) as T
            is String -> sharedPref.getString(key, value) as T
            else -> value
        }
    }

    @JvmStatic
    fun <T> putPreference(context: Context, key: String, value: T) {
        putPreferenceInFile(context, getPreferencesName(context), key, value)
    }

    @JvmStatic
    fun <T> putPreferenceInFile(context: Context, fileName: String, key: String, value: T) {
        val sharedPref = context.getSharedPreferences(
            fileName, Context.MODE_PRIVATE)

        with(sharedPref.edit()) {
            when (value) {
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                is Long -> putLong(key, value)
                is String -> putString(key, value)
            }
            // apply updates the in-memory map at once and writes to disk in the background, so a
            // read right after sees the new value.
            apply()
        }
    }
}

/** [PreferenceUtils.getPreference] in the extension form its callers use. */
fun <T> Context.getPreference(key: String, value: T): T = PreferenceUtils.getPreference(this, key, value)

/** [PreferenceUtils.putPreference] in the extension form its callers use. */
fun <T> Context.putPreference(key: String, value: T) = PreferenceUtils.putPreference(this, key, value)
