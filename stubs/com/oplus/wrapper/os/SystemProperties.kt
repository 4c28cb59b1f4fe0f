// Stand-in for the OS extension com.oplus.wrapper.os.SystemProperties: reads Android's own system properties.
package com.oplus.wrapper.os

object SystemProperties {
    @JvmStatic
    fun get(key: String): String = android.os.SystemProperties.get(key)

    @JvmStatic
    fun get(key: String, def: String?): String = android.os.SystemProperties.get(key, def ?: "")

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = android.os.SystemProperties.getBoolean(key, def)

    @JvmStatic
    fun getInt(key: String, def: Int): Int = android.os.SystemProperties.getInt(key, def)
}
