/*
 * Reads a system property through the wrapper SystemProperties, falling back to def when it
 * returns null and logging any exception it throws.
 */
package com.oplus.supertext.core.utils

import com.oplus.wrapper.os.SystemProperties

object SystemPropertiesUtils {

    @JvmStatic
    fun getProperty(key: String, def: String = ""): String {
        return try {
            SystemProperties.get(key, def) ?: def
        } catch (e: Exception) {
            SuperTextLog.error("SystemPropertiesUtils", "get prop error=$e")
            ""
        }
    }
}
