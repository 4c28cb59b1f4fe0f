/*
 * Reads a system property; a null result or any error gives an empty string rather than the
 * default.
 */
package com.oplus.scanner.common.utils

import com.oplus.wrapper.os.SystemProperties

object SystemPropertiesUtils {
    private const val TAG = "SystemPropertiesUtils"

    @JvmStatic
    fun get(key: String, default: String? = ""): String {
        return try {
            SystemProperties.get(key, default)!!
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "get prop error=$e")
            ""
        }
    }

}
