/*
 * Handles URL routes whose target needs an accessibility-specific flow. After NetRouter's checks
 * pass, dispatchRoute branches on the package in urlInfo. One known package is handed to
 * WeChatRouter with the same data and callback. Every other package raises an exception, which is
 * reported through onFail with that package name.
 */
package com.oplus.scanengine.router.routers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.oplus.scanengine.common.data.QRouter
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.data.UrlRouterData
import org.json.JSONArray
import org.json.JSONObject

/**
 * 跳转到无障碍模式
 */
class NetAccessibilityRouter : NetRouter() {
    private fun getIntent(urlInfo: QRouter): Intent {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setAction(Intent.ACTION_VIEW)
        intent.setComponent(ComponentName(urlInfo.packageName, urlInfo.activityName))
        val params = urlInfo.params
        if (params.isNotEmpty()) {
            val paramsArray = JSONArray(params)
            for (i in 0 until paramsArray.length()) {
                val paramObject = paramsArray[i] as JSONObject
                val type = paramObject.optString("type", "String")
                val key = paramObject.optString("key", "")
                val value = paramObject.optString("value", "")
                if (TextUtils.equals(type, "Boolean")) {
                    intent.putExtra(key, value.toBoolean())
                }
            }
        }
        return intent
    }


    override fun dispatchRoute(context: Context, data: UrlRouterData, callback: IResultRouterCallback?) {
        val urlInfo = data.urlInfo
        val packageName = urlInfo.packageName
        try {
            // Any exception thrown by the delegated router also lands in the catch below, so the
            // caller sees onFail with the package taken from urlInfo.
            when (packageName) {
                "com.tencent.mm" -> WeChatRouter().route(context, data, callback)
                else -> throw Exception("the app named $packageName does not have an adaptive accessibility function")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, "error = $Unit")
            callback?.onFail(e, packageName)
        }
    }

    companion object {
        private const val TAG = "NetAccessibilityRouter"
    }
}
