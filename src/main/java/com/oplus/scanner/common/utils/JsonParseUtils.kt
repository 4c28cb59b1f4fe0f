/*
 * Shares one lazily built Gson for parsing and serializing; fromJson turns any thrown failure into
 * a logged error and a null result, while toJson lets exceptions through.
 */
package com.oplus.scanner.common.utils

import com.google.gson.Gson
import java.lang.reflect.Type

object JsonParseUtils {

    private val gson: Gson by lazy { Gson() }

    @JvmStatic
    fun <T> fromJson(jsonString: String?, type: Type?): T? {
        return try {
            gson.fromJson<T>(jsonString, type)
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "parseJson: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun toJson(obj: Any?): String {
        return gson.toJson(obj)
    }

    private const val TAG = "JsonParseUtils"
}
