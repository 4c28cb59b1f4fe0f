/*
 * Shares one lazily built Gson instance between static helpers that parse JSON into a given Type
 * and serialize objects to JSON.
 */
package com.oplus.backup.sdk.common.utils

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {
    private val gson by lazy {
        Gson()
    }

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T {
        return gson.fromJson<T>(json, type)
    }

    @JvmStatic
    fun toJson(any: Any): String {
        return gson.toJson(any)
    }
}
