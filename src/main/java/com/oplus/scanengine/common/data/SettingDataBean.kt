/*
 * Holds the chosen package and app list for a setting and turns them into JSON with Gson.
 */
package com.oplus.scanengine.common.data

import com.google.gson.Gson
import com.oplus.scanengine.common.utils.LogUtils

class SettingDataBean(var selectPackageName: String?, var appList: List<AppSettingBean>?) {
    // 特别选项  default: false
    var extraChoice: Boolean = false

    fun getContentToJson(): String? {
        var jsonStr: String? = null

        // Without a selected package nothing is serialized and null is returned.
        if (selectPackageName.isNullOrEmpty()) {
            LogUtils.e(TAG, "getContentToJson appList is null")
            return null
        }

         // Gson writes every field, including extraChoice; a failure is logged and null is
         // returned.
         try {
            jsonStr = Gson().toJson(this)
        } catch (e: Exception) {
            LogUtils.e("SettingBean", "getContentToJson error = ${e.message}")
        }

        LogUtils.d(TAG, "getContentToJson jsonStr = $jsonStr")

        return jsonStr
    }

    companion object{
        const val TAG = "SettingBean"
    }
}
