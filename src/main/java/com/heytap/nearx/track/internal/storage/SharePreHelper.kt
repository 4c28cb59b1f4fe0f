/*
 * Chooses the key-value store the tracking code uses. When isSharePreEnabled() holds, it is a
 * SharedPreferences-backed store on the "track_sp" file. Otherwise it is a stateless store that
 * discards every write and answers every read with the caller's default. The check runs on each
 * getSharePreIO call, so one caller can receive different stores on different calls if the setting
 * changes.
 */
package com.heytap.nearx.track.internal.storage

import android.content.Context
import android.content.SharedPreferences
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.isSharePreEnabled

internal object SharePreHelper {
    private const val TABLE_NAME_TRACK = "track_sp"

    /**
     * Built on first access, so GlobalConfigHelper.applicationContext is read at that moment
     * rather than when the object loads; later calls reuse this same instance.
     */
    private val trackSpIO by lazy {
        SharedPreferencesIO(GlobalConfigHelper.applicationContext, TABLE_NAME_TRACK)
    }

    // Falls back to a no-op store when preferences may not be used
    fun getSharePreIO(): ISharePreIO = run {
        if (isSharePreEnabled()
        ) trackSpIO else EmptySharePreIO.instance
    }


    private class SharedPreferencesIO(
        context: Context,
        tableName: String
    ) : ISharePreIO {

        private val sharedPreference = context.getSharedPreferences(
            tableName,
            Context.MODE_PRIVATE
        )
        /**
         * One editor is created once and shared by every setter and by remove, so each apply or
         * commit writes all changes staged on it up to that point.
         */
        private val editor: SharedPreferences.Editor = sharedPreference.edit()

        override fun setBoolean(key: String, value: Boolean) {
            // apply updates the in-memory values at once and writes to disk asynchronously,
            // without reporting whether the write succeeded.
            editor.putBoolean(key, value).apply()
        }

        override fun setString(key: String, value: String?) {
            editor.putString(key, value).apply()
        }

        override fun setStringSet(key: String, value: Set<String>?) {
            editor.putStringSet(key, value).apply()
        }

        /**
         * Returns the set held by SharedPreferences, or def when the key is absent.
         */
        override fun getStringSet(key: String, def: Set<String>?): MutableSet<String>? {
            return sharedPreference.getStringSet(key, def)
        }

        override fun setFloat(key: String, value: Float) {
            editor.putFloat(key, value).apply()
        }

        override fun setInt(key: String, value: Int) {
            editor.putInt(key, value).apply()
        }

        override fun setLong(key: String, value: Long) {
            editor.putLong(key, value).apply()
        }

        override fun getBoolean(key: String, def: Boolean): Boolean {
            return sharedPreference.getBoolean(key, def)
        }

        override fun getFloat(key: String, def: Float): Float {
            return sharedPreference.getFloat(key, def)
        }

        override fun getInt(key: String, def: Int): Int {
            return sharedPreference.getInt(key, def)
        }

        override fun getLong(key: String, def: Long): Long {
            return sharedPreference.getLong(key, def)
        }

        override fun getString(key: String, def: String?): String? {
            return sharedPreference.getString(key, def)
        }

        override fun remove(key: String) {
            editor.remove(key)
            // Unlike the setters, remove uses commit, which writes synchronously on the calling
            // thread; its boolean result is ignored.
            editor.commit()
        }
    }

    /**
     * Holds no state, so a value written through it is never read back; all callers share the
     * single lazily created instance.
     */
    private class EmptySharePreIO : ISharePreIO {
        companion object {
            val instance by lazy { EmptySharePreIO() }
        }

        override fun setBoolean(key: String, value: Boolean) {
        }

        override fun setString(key: String, value: String?) {
        }

        override fun setStringSet(key: String, value: Set<String>?) {
        }

        override fun getStringSet(key: String, def: Set<String>?): Set<String>? {
            return def
        }

        override fun setFloat(key: String, value: Float) {
        }

        override fun setInt(key: String, value: Int) {
        }

        override fun setLong(key: String, value: Long) {
        }

        /**
         * Reads return def unchanged, so getInt("k", 5) gives 5 whatever was set before.
         */
        override fun getBoolean(key: String, def: Boolean) = def

        override fun getFloat(key: String, def: Float) = def

        override fun getInt(key: String, def: Int) = def

        override fun getLong(key: String, def: Long) = def

        override fun getString(key: String, def: String?) = def

        override fun remove(key: String) {
        }
    }
}
