/*
 * Parses JSON into a given class with a new Gson for each call, logging through LogUtil. Null or
 * empty input returns null without throwing, and a null parse result is logged as a warning and
 * returned.
 */
package util.log

import com.google.gson.Gson

object ParserUtil {
    @JvmStatic
    fun <T> fromJson(jsonSource: String?, clazz: Class<T>): T? {
        if (jsonSource.isNullOrEmpty()) {
            LogUtil.error("ParserUtil", "jsonSource is empty or null")
            return null
        }
        
        return try {
            // 使用类型安全的方式解析JSON
            val result = Gson().fromJson(jsonSource, clazz)
            // The message string, with the result's toString, is built even when debug logging is
            // off.
            result?.let {
                LogUtil.debug("ParserUtil", "json parsing successful, result: $it")
            } ?: run {
                LogUtil.warn("ParserUtil", "json parsing returned null for class: ${clazz.simpleName}")
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.error("ParserUtil", "Failed to parse JSON for class ${clazz.simpleName}: ${e.message}")
            // The same exception is rethrown after logging, so callers get the parse failure
            // rather than a null.
            throw e // 抛出异常
        }
    }
}
