package com.oplus.scanengine.router.utils

import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.garberex.responsiveui.config.UIConfig
import com.garberex.responsiveui.config.a_2
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QRouter
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.ScanEngineTaskQueue
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.alirouter.AliRouter
import com.oplus.scanengine.router.alirouter.AliRouterUtils
import com.oplus.scanengine.router.data.PagesRouterData
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.routers.AlipayRouter
import com.oplus.scanengine.router.routers.BrowserRouter
import com.oplus.scanengine.router.routers.InstallDialogRouter
import com.oplus.scanengine.router.routers.WeChatRouter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object RouterUtils {

    const val TAG = "RouterUtils"

    private const val FEATURE_TABLET = "oplus.hardware.type.tablet"

    private const val WIDTH = 1

    private const val HEIGHT = 2

    const val ROUTER_TYPE_ACTIVITY = 1
    const val ROUTER_TYPE_ACCESSIBILITY = 2
    const val ROUTER_TYPE_SCHEME = 3

    @Throws(JSONException::class)
    fun routerIntent(context: Context?, info: UrlRouterData, callback: IResultRouterCallback?) {
        // A null context or urlInfo is a no-op, and so is an unknown router type.
        if (context == null || info.urlInfo == null) {
            return
        }
        when (info.urlInfo?.type) {

            ROUTER_TYPE_ACTIVITY, ROUTER_TYPE_SCHEME -> {
                // The Alipay SDK path is used only when both the app and the SDK router are
                // present.
                if (info.urlInfo!!.packageName == "com.eg.android.AlipayGphone" && AliRouterUtils.isAliInstalled(
                        context
                    ) && AliRouterUtils.isAliRouterExist()
                ) {
                    alipaySdkRouter(context, info.urlInfo!!, callback)
                } else {
                    context.startActivity(getIntent(info.urlInfo!!))
                    // onSuccess follows the launch request. If startActivity throws, the callback
                    // is skipped.
                    callback?.onSuccess(info.urlInfo!!.packageName)
                }
            }

            ROUTER_TYPE_ACCESSIBILITY -> {

                if (info.urlInfo!!.packageName == "com.tencent.mm") {
                    WeChatRouter().route(context, info, callback)
                } else {
                    otherAccessibilityRouter(context, info.urlInfo!!, callback)
                }
            }
        }
    }

    /**
     * This runs on ScanEngineTaskQueue. The page fallback is used only when the SDK returns a
     * result that reports failure. A null url or null result invokes no callback.
     */
    private fun alipaySdkRouter(
        context: Context, info: QRouter, callback: IResultRouterCallback?,
    ) = ScanEngineTaskQueue.addTask {
        info.url?.let {
            val aliRouter: AliRouter.AliPayResult? =
                AliRouter.routerAlipayResult(context, it, true)
            aliRouter?.takeIf {
                !it.isRouteSuccess()
            }?.let {
                val pagesRouterData = PagesRouterData(
                    ParsedResultType.ALIPAY,
                    info.url.toString(),
                    1
                )
                AlipayRouter().route(context, pagesRouterData, callback)
            }
        }
    }

    @Throws(JSONException::class)
    private fun otherAccessibilityRouter(
        context: Context,
        info: QRouter,
        callback: IResultRouterCallback?
    ) {
        val intent = getIntent(info)
        context.startActivity(intent)
        // A widgets value of "[\"\"]" is a JSON array holding one empty string and is treated like
        // an empty value.
        if (info.widgets.isNotEmpty() && info.widgets != "[\"\"]") {
            AccessibilityUtil.startFunction(
                context,
                info.packageName,
                info.activityName,
                info.widgets
            )
        }
    }

    @Throws(JSONException::class)
    fun getIntent(info: QRouter): Intent {

        val intent = Intent()
        // NEW_TASK is needed because the context may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_VIEW
        when (info.type) {
            ROUTER_TYPE_ACTIVITY, ROUTER_TYPE_ACCESSIBILITY -> {
                intent.component = ComponentName(info.packageName, info.activityName)
            }
            ROUTER_TYPE_SCHEME -> {
                intent.setPackage(info.packageName)
                var uriStr = info.schemeUrl
                // Each pass replaces the next placeholder with the next param, and a single param
                // fills every placeholder, as in NetSchemeRouter. For example,
                // "a=*#####*&b=*#####*" with ["1","2"] becomes "a=1&b=2".
                info.paramsArray?.forEach {
                    uriStr = if (info.paramsArray?.size == 1) uriStr.replace("*#####*", it)
                    else uriStr.replaceFirst("*#####*", it)
                }
                LogUtils.d(TAG, "scheme = $uriStr")
                intent.data = Uri.parse(uriStr)
            }
        }
        // params is a JSON array of {type,key,value} objects, and only "Boolean" entries become
        // extras. toBoolean yields true only for "true", ignoring case.
        if (info.params.isNotEmpty()) {
            val jsonArray = JSONArray(info.params)
            for (i in 0 until jsonArray.length()) {
                val configParams = jsonArray[i] as JSONObject
                val type = configParams.optString("type", "String")
                val key = configParams.optString("key", "")
                val value = configParams.optString("value", "")
                if (TextUtils.equals(type, "Boolean")) {
                    intent.putExtra(key, value.toBoolean())
                }
            }
        }
        return intent
    }

    fun getConfigStatus(context: Context): UIConfig.Status {
        val uiConfig = a_2.p(context)
        uiConfig.f(context)
        // This returns UNKNOWN when the resulting status is null.
        return uiConfig.n().e() ?: UIConfig.Status.UNKNOWN
    }

    fun getTopComponentName(): ComponentName? {
        var componentName: ComponentName? = null
        try {
            componentName = OplusActivityManager().topActivityComponentName
            LogUtils.e(TAG, "getTopComponentName : success = $componentName")
        } catch (e: Exception) {
            LogUtils.e(TAG, "getTopComponentName : exception = ${e.message}")
        }
        // This returns null when the query throws.
        return componentName
    }

    fun isTabletDevices(): Boolean {
        return try {
            // This returns false on any failure, so undetectable devices are treated as phones.
            OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_TABLET)
        } catch (ex: Throwable) {
            LogUtils.d(TAG, "getIsTabletDevices error: ${ex.message}")
            false
        }
    }

    /**
     * True means the caller should continue routing. False means the request was handled here
     * (browser, install dialog) or reported through onFail. "Browser" is checked first because it
     * is not an installable package.
     */
    fun checkRouter(
        context: Context,
        packageName: String,
        data: RouterData,
        callback: IResultRouterCallback?
    ): Boolean {
        if (packageName == "Browser") {
            BrowserRouter().route(context, data, callback)
            return false
        } else if (!AppConfig.isAppInstalled(context, packageName)) {
            LogUtils.d(TAG, "$packageName app not installed, try to download")
            InstallDialogRouter(packageName).route(context, data, callback)
            return false
        } else if (packageName == "com.finshell.wallet") {
            if (!WalletMetaDataUtil.isSupport(context)) {
                LogUtils.d(TAG, "$packageName app has installed,  but it do not support meta")
                callback?.onFail(
                    Exception("$packageName app has installed, but it do not support meta"),
                    packageName
                )
                return false
            }
        }

        return true
    }

    /**
     * type is WIDTH (1) or HEIGHT (2), and any other value returns 0. The real metrics include
     * system decoration areas.
     */
    fun getScreenSize(context: Context, type: Int): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val dm = DisplayMetrics()
        display.getRealMetrics(dm)
        if (WIDTH == type) {
            return dm.widthPixels
        } else if (HEIGHT == type) {
            return dm.heightPixels
        }
        return 0
    }

    /**
     * This returns true only when the setting exists and equals 0. A missing setting gives false.
     */
    fun isVirtualNavigationBarShow(context: Context): Boolean {
        var isNavigationShow = false
        try {
            isNavigationShow =
                Settings.Secure.getInt(context.contentResolver, "hide_navigationbar_enable") == 0
        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.e(TAG, "Settings.Secure.getInt error:${e.message}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "SystemPropertiesNative.getInt error:${e.message}")
        }
        LogUtils.d("TAG", "isSoftNavigationBarShow=$isNavigationShow")
        return isNavigationShow
    }
}
