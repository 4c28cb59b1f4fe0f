/*
 * Declares a key-value store contract for booleans, strings, string sets, floats, ints and longs.
 * Each getter takes a default that is returned when the key holds no value, and the string and set
 * setters accept null.
 */
package com.heytap.nearx.track.internal.storage

internal interface ISharePreIO {
    fun setBoolean(key: String, value: Boolean)

    fun setString(key: String, value: String?)

    fun setStringSet(key: String, value: Set<String>?)

    fun getStringSet(key: String, def: Set<String>?): Set<String>?

    fun setFloat(key: String, value: Float)

    fun setInt(key: String, value: Int)

    fun setLong(key: String, value: Long)

    fun remove(key: String)
    fun getBoolean(key: String, def: Boolean): Boolean

    fun getFloat(key: String, def: Float): Float

    fun getInt(key: String, def: Int): Int

    fun getLong(key: String, def: Long): Long

    fun getString(key: String, def: String?): String?
}
