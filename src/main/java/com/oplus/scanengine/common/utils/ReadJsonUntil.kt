/*
 * Searches a JSON array of objects with "key", "type" and "value" fields and returns the value of
 * the first object whose key and type both match. Parsing and search errors return null.
 */
package com.oplus.scanengine.common.utils

import org.json.JSONArray
import org.json.JSONObject

object ReadJsonUntil {

    private const val TAG = "ReadJsonUntil"

    /**
     * 读取json数据
     */
    fun readJsonValue(jsonStr: String, targetKey: String, targetType: String): String? {
        try {
            if (jsonStr.isNotEmpty()) {
                LogUtils.d(TAG, "readJsonData str = $jsonStr")
                val jsonArray = JSONArray(jsonStr)
                // A matching key with a different type is skipped and the scan continues. For
                // example, [{"key":"a","type":"int","value":"1"}] returns "1" for ("a","int") and
                // null for ("a","str"). A non-object element throws, ending the whole search with
                // null.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray[i] as JSONObject
                    if (targetKey == jsonObject.optString("key", "")) {
                        val type = jsonObject.optString("type", "")
                        val value = jsonObject.optString("value", "")
                        if (type == targetType) {
                            LogUtils.d(TAG,"readJsonData success")
                            return value
                        }
                    }
                }
            }
        } catch (exp: Exception) {
            LogUtils.e(TAG, "readJsonValue error = " + exp.message)
        }
        return null
    }

}
