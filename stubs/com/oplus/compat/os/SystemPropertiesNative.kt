// Stand-in for the OS extension com.oplus.compat.os.SystemPropertiesNative: reads Android's own system properties.
package com.oplus.compat.os

import com.oplus.compat.utils.util.UnSupportedApiVersionException

object SystemPropertiesNative {
    @JvmStatic
    @Throws(UnSupportedApiVersionException::class)
    fun get(key: String, def: String?): String? = android.os.SystemProperties.get(key, def)

    @JvmStatic
    @Throws(UnSupportedApiVersionException::class)
    fun getInt(key: String, def: Int): Int = android.os.SystemProperties.getInt(key, def)

    @JvmStatic
    @Throws(UnSupportedApiVersionException::class)
    fun getBoolean(key: String, def: Boolean): Boolean = android.os.SystemProperties.getBoolean(key, def)
}
