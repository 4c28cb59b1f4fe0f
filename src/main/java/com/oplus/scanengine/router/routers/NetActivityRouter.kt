/*
 * Launches the explicit activity named in a URL route's urlInfo, once NetRouter's checks have
 * passed. getIntent builds the intent from the package, the activity name and the JSON params.
 * dispatchRoute lets MultiApplicationUtils adjust that intent by isAppBack and then starts it. It
 * finally reports the outcome to ReportManager with a result code chosen by frontPageList.
 */
package com.oplus.scanengine.router.routers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.oplus.scanengine.common.data.QRouter
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.utils.MultiApplicationUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * url 类型的 activity 解析
 */
class NetActivityRouter : NetRouter() {
    /**
     * Packages in this list are reported with result "2" instead of "1".
     */
    private val frontPageList = arrayListOf("com.yiban.app")

    /**
     * Only params entries whose type is "Boolean" become extras; a missing type defaults to
     * "String" and is skipped. value.toBoolean() is true only for "true" in any letter case, so an
     * entry with key "k" and value "yes" puts false under "k". A malformed params string throws
     * here and ends in dispatchRoute's onFail.
     */
    private fun getIntent(urlInfo: QRouter): Intent {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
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
            val intent = getIntent(urlInfo)
            MultiApplicationUtils.setMultiFlag(intent, data.isAppBack)
            callback?.onSuccess(packageName)
            context.startActivity(intent)
            val result = if(frontPageList.contains(urlInfo.packageName)) "2" else "1"
            // The report is reached only when startActivity returns without throwing.
            ReportManager.reportRouter(context, data, packageName, result)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, "error = $Unit")
            callback?.onFail(e, packageName)
        }
    }

    companion object {
        private const val TAG = "NetActivityRouter"
    }
}
