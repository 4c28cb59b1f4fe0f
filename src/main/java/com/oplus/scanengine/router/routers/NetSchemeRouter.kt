/*
 * Launches a scanned URL's target app from a QRouter entry. getIntent builds a VIEW intent from
 * the package, the optional activity, a scheme template and JSON extras. dispatchRoute then
 * applies the multi-app flag, sends onSuccess, starts the activity and reports a back-type code.
 * Any exception from building or launching reaches a single catch, which calls onFail with the
 * target package.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.oplus.scanengine.common.data.QRouter
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.utils.MultiApplicationUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class NetSchemeRouter : NetRouter() {
    companion object {
        private const val TAG = "NetSchemeRouter"
        private const val SCHEME_TAG = "*#####*"
    }

    /**
     * 前台场景列表，埋点使用
     */
    private val frontPageList = ArrayList<String>()

    /**
     * 扫码场景列表，埋点使用
     */
    private val scannerList = arrayListOf("com.pingan.carowner", "com.taobao.litetao", "com.zhihu.android")

    /**
     * 唱歌二维码，埋点使用
     */
    private val songCode = "http://kg.qq.com/node/personal"

    @Throws(JSONException::class)
    private fun getIntent(router: QRouter): Intent {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.action = Intent.ACTION_VIEW
        intent.setPackage(router.packageName)
        val className: String = router.activityName
        // The activity is pinned only if its name is non-blank after trimming; otherwise the
        // intent targets the package alone.
        if (!TextUtils.isEmpty(className)) {
            val clsName: String = className.trim()
            if (!TextUtils.isEmpty(clsName)) {
                intent.setClassName(router.packageName, clsName)
            }
        }

        // With one param, every SCHEME_TAG slot takes that value; with several, each param fills
        // the leftmost remaining slot in order, and any extra params change nothing. E.g.
        // "a=*#####*&b=*#####*" with ["1"] gives a=1&b=1, and with ["1","2","3"] gives a=1&b=2.
        var scheme: String = router.schemeUrl

        val params = router.paramsArray

        if (params != null && !params.isEmpty()) {
            if (params.size == 1) {
                scheme = scheme.replace(SCHEME_TAG, params[0], false)
            } else {
                for (param in params) {
                    scheme = scheme.replaceFirst(SCHEME_TAG, param, false)
                }
            }
        }

        // Unfilled slots, such as two slots with no params, are removed so no placeholder text
        // reaches Uri.parse.
        if (scheme.contains(SCHEME_TAG)) {
            scheme = scheme.replace(SCHEME_TAG, "", false)
        }

        LogUtils.d(TAG, "scheme = $scheme")
        intent.setData(Uri.parse(scheme))

        // Extras are a JSON array of objects with type, key and value. Only "Boolean" entries are
        // put, and parseBoolean yields true only for "true" in any case. Malformed JSON or a
        // non-object element throws into dispatchRoute's catch.
        val extras: String = router.params
        if (extras.isNotEmpty()) {
            val extraArray = JSONArray(extras)
            for (i in 0 until extraArray.length()) {
                val extra = extraArray.get(i) as JSONObject
                val type = extra.optString("type", "String")
                val key = extra.optString("key", "")
                val value = extra.optString("value", "")
                if (TextUtils.equals(type, "Boolean")) intent.putExtra(key,
                    java.lang.Boolean.parseBoolean(value))
            }
        }
        return intent
    }

    override fun dispatchRoute(context: Context, entity: UrlRouterData, callback: IResultRouterCallback?) {
        val router = entity.urlInfo

        try {
            val intent = getIntent(router)
            MultiApplicationUtils.setMultiFlag(intent, entity.isAppBack)
            callback?.onSuccess(router.packageName)
            context.startActivity(intent)

            // Later checks override earlier ones. The default is "3", a scanner-list package or a
            // SCAN_DEFAULT result gives "1", and the karaoke package with the song link gives "2".
            // Reporting happens only after startActivity returns.
            var backType = "3"
            if (frontPageList.contains(router.packageName)) backType = "2"
            if (scannerList.contains(router.packageName) || entity.displayResult == "SCAN_DEFAULT") backType = "1"
            if (router.packageName == "com.tencent.karaoke" && entity.displayResult.contains(songCode)) backType = "2"
            ReportManager.reportRouter(context, entity, router.packageName, backType)
        } catch (e: Exception) {

            LogUtils.e(TAG, "error = ${e.message}")
            callback?.onFail(e, router.packageName)
        }
    }
}
