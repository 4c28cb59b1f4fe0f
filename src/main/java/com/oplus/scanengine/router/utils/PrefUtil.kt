package com.oplus.scanengine.router.utils

import android.content.Context
import android.content.SharedPreferences
import com.oplus.scanengine.common.utils.LogUtils

object PrefUtil {

    private const val TAG = "PrefUtil"
    private const val DEFAULT_SP_NAME = "SDKConfig"

    const val KEY_SHOW_WECHAT_AGAIN = "show_wechat_again"


    /**
     * The getter is chosen by the runtime type of defaultValue. An unsupported or null default is
     * returned without reading. A stored value of another type throws inside runCatching, and the
     * default is returned.
     */
    @JvmStatic
    fun <T> getValue(
        context: Context,
        key: String,
        defaultValue: T,
        fileName: String = DEFAULT_SP_NAME
    ): T {
        val sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val runCatching = runCatching {
            when (defaultValue) {
                is Int -> sharedPreferences.getInt(key, defaultValue)
                is Float -> sharedPreferences.getFloat(key, defaultValue)
                is Long -> sharedPreferences.getLong(key, defaultValue)
                is Boolean -> sharedPreferences.getBoolean(key, defaultValue)
                is String -> sharedPreferences.getString(key, defaultValue)
                else -> defaultValue
            }
        }
        runCatching.exceptionOrNull()?.let { LogUtils.w(TAG, "getValue err : $it") }
        return if (runCatching.isSuccess) {
            // This is an unchecked cast that relies on the getter matching defaultValue's type.
            runCatching.getOrNull() as T
        } else {
            defaultValue
        }
    }


    /**
     * An unsupported type only logs a warning, and the empty edit is still applied. commit writes
     * synchronously, while apply writes in the background.
     */
    @JvmStatic
    fun <T> setValue(
        context: Context,
        key: String,
        value: T,
        commit: Boolean = false,
        fileName: String = DEFAULT_SP_NAME
    ) {
        val sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val edit: SharedPreferences.Editor = sharedPreferences.edit()
        val runCatching = runCatching {
            when (value) {
                is Int -> edit.putInt(key, value)
                is Float -> edit.putFloat(key, value)
                is Long -> edit.putLong(key, value)
                is Boolean -> edit.putBoolean(key, value)
                is String -> edit.putString(key, value)
                else -> LogUtils.w(TAG, "setValue err : value type not support")
            }
        }
        runCatching.exceptionOrNull()?.let { LogUtils.w(TAG, "setValue err : $it") }
        if (commit) {
            edit.commit()
        } else {
            edit.apply()
        }
    }
}
