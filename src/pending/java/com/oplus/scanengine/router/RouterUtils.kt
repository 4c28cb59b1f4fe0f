/*
 * Sends a scanned URL result to an app according to a QRouter route, and also offers screen,
 * UI-configuration, top-activity and navigation-bar helpers. routerIntent picks a path by route
 * type. Types 1 and 3 go to AliRouter on ScanEngineTaskQueue, or start the route's intent
 * directly. Type 2 goes to WeChatRouter, or starts the intent plus an optional foreground service.
 * The object holds no state, so every helper queries the system again on each call.
 */
package com.oplus.scanengine.router

import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.garberex.responsiveui.config.ResponsiveUIConfig
import com.garberex.responsiveui.config.UIConfig
import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.scanengine.core.ScanEngineTaskQueue
import com.oplus.scanengine.core.data.SimpleResultParser
import com.oplus.scanengine.core.data.UrlResultParser
import com.oplus.scanengine.core.router.QRouter
import com.oplus.scanengine.router.alirouter.AliRouter
import com.oplus.scanengine.router.alirouter.AliRouterUtils
import com.oplus.scanengine.router.routers.AlipayRouter
import com.oplus.scanengine.router.routers.WeChatRouter
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.zxing.ParsedResultType

object RouterUtils {

    /**
     * Selectors for getScreenSize; any other type value makes it return 0.
     */
    private const val WIDTH = 1

    private const val HEIGHT = 2

    const val TAG = "RouterUtils"

    /**
     * A null context or route returns silently without touching the callback, and a type other
     * than 1, 2 or 3 does nothing. The direct startActivity calls report nothing to the callback,
     * and their exceptions reach the caller.
     */
    fun routerIntent(
        context: Context?,
        urlResultParser: UrlResultParser,
        quickRouterEntity: QRouter?,
        callback: IResultRouterCallback?
    ) {
        context ?: return
        quickRouterEntity ?: return
        when (quickRouterEntity.type) {
            // Alipay-capable routes: use the Alipay SDK when available, else start the intent
            1, 3 -> {
                // All three checks must pass. For example, if AliRouterUtils reports the app
                // installed but the route names a different package, the route's intent is started
                // instead.
                if (AliRouterUtils.isAliInstalled(context) && AliRouterUtils.isAliRouterExist() && TextUtils.equals(
                        quickRouterEntity.packageName, "com.eg.android.AlipayGphone"
                    )
                ) {
                    alipaySdkRouter(context, quickRouterEntity, callback)
                } else {
                    context.startActivity(quickRouterEntity.intent)
                }
            }

            2 -> {
                if (quickRouterEntity.packageName == "com.tencent.mm") {
                    wxRouter(context, urlResultParser, callback)
                } else {
                    otherAccessibilityRouter(context, quickRouterEntity, callback)
                }
            }
        }
    }

    private fun alipaySdkRouter(
        context: Context, quickRouterEntity: QRouter, callback: IResultRouterCallback?
    ) {
        // The work runs through the task queue, so routerIntent can return before routing
        // finishes, and any callback comes later from that task.
        ScanEngineTaskQueue.addTask {
            quickRouterEntity.url?.let { url ->
                val result = AliRouter.routerAlipayResult(context, url, true)
                result?.let {
                    // AlipayRouter is used only when AliRouter returns a result marked
                    // unsuccessful. A null url or a null result ends the task without any
                    // callback.
                    if (!it.isRouteSuccess) {
                        AlipayRouter().route(
                            context,
                            SimpleResultParser(
                                ParsedResultType.ALIPAY, quickRouterEntity.url.toString(), 1
                            ),
                            callback
                        )
                    }
                }
            }
        }
    }

    private fun otherAccessibilityRouter(
        context: Context, quickRouterEntity: QRouter, callback: IResultRouterCallback?
    ) {
        // The main intent is started first and outside the try, so only a failure to start the
        // service reaches callback.onFail. No success is reported here.
        context.startActivity(quickRouterEntity.intent)
        val accessibilityRouterIntent = quickRouterEntity.accessibilityIntent
        if (accessibilityRouterIntent != null) {
            try {
                context.startForegroundService(accessibilityRouterIntent)
                LogUtils.d(TAG, "start direct service, onSuccess")
            } catch (e: Exception) {
                LogUtils.e(TAG, "start scan onFail: $e")
                callback?.onFail(e)
            }
        }
    }

    private fun wxRouter(
        context: Context, parser: UrlResultParser, callback: IResultRouterCallback?
    ) {
        WeChatRouter().route(context, parser, callback)
    }

    fun getConfigStatus(context: Context): UIConfig.Status {
        // flush refreshes the configuration from the context before uiStatus is read, and a null
        // status value becomes UNKNOWN.
        val responsiveUIConfig = ResponsiveUIConfig.newInstance(context)
        responsiveUIConfig.flush(context)
        return responsiveUIConfig.uiStatus.value ?: UIConfig.Status.UNKNOWN
    }

    fun getScreenSize(context: Context, type: Int): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val realMetrics = DisplayMetrics()
        // Real metrics give the full display size, not reduced by system decoration areas such as
        // the navigation bar.
        display.getRealMetrics(realMetrics)
        return when (type) {
            WIDTH -> {
                realMetrics.widthPixels
            }

            HEIGHT -> {
                realMetrics.heightPixels
            }

            else -> {
                0
            }
        }
    }

    fun getTopComponentName(): ComponentName? {
        // Any exception from the system manager is logged and turned into null, so callers must
        // handle a null component.
        val activityManager = OplusActivityManager()
        return try {
            val componentName = activityManager.topActivityComponentName
            LogUtils.e(TAG, "getTopComponentName : success = $componentName")
            componentName
        } catch (e: Exception) {
            LogUtils.e(TAG, "getTopComponentName : exception = ${e.message}")
            null
        }
    }

    /**
     * 是否有虚拟导航栏
     *
     * @param context
     * @return if has virtual navigationBar, return true; if not, return false
     */
    fun isVirtualNavigationBarShow(context: Context): Boolean {
        var isSoftShowing = false
        try {
            // Above API 29 a secure setting is read, where 0 means shown. Earlier releases read a
            // system property, where 1 means shown, and the default of 0 yields false. A missing
            // setting or an unsupported property API is caught and leaves false.
            if (Build.VERSION.SDK_INT > 29) {
                val value = Settings.Secure.getInt(context.contentResolver,
                    "hide_navigationbar_enable")
                isSoftShowing = 0 == value
            } else {
                if (1 == SystemPropertiesNative.getInt("oppo.hide.navigationbar", 0)) {
                    isSoftShowing = true
                }
            }

        } catch (e: Settings.SettingNotFoundException) {
            LogUtils.e(TAG, "Settings.Secure.getInt error:${e.message}")
        } catch (e: UnSupportedApiVersionException) {
            LogUtils.e(TAG, "SystemPropertiesNative.getInt error:${e.message}")
        }
        LogUtils.d("TAG", "isSoftNavigationBarShow=${isSoftShowing}")
        return isSoftShowing
    }
}
