/*
 * Routes scan results using APP_PKG_NAME. route reports first, then stops if
 * RouterUtils.checkRouter returns false. A UrlRouterData is launched through the intent
 * RouterUtils.getIntent builds from its urlInfo, and any other entity goes to startScanActivity.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.utils.RouterUtils

internal class TaoBaoRouter : IRouter<RouterData> {
    companion object {
        const val APP_PKG_NAME = "com.taobao.taobao"
        private const val TAG = "TaoBaoRouter"
        const val TAO_SCHEME = "taobao://tb.cn/n/scancode"
    }

    /**
     * Launches the fixed TAO_SCHEME URI. Here onSuccess is sent only after startActivity returns,
     * whereas the URL path in route sends it before the launch.
     */
    private fun startScanActivity(context: Context, callback: IResultRouterCallback?) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.parse(TAO_SCHEME)
            intent.data = uri
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            callback?.onSuccess(APP_PKG_NAME) ?: Unit
            LogUtils.d(TAG, "startScanActivity onSuccess")
        } catch (e: Exception) {
            callback?.onFail(e, APP_PKG_NAME)
            LogUtils.d(TAG, "startScanActivity onFail, e = $e")
        }
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        // The report runs before the router check, so it is sent even when the route is then
        // rejected.
        ReportManager.reportRouter(context, entity, APP_PKG_NAME)
        LogUtils.d(TAG, "route: type = ${entity.type}")
        if (!RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) return
        if (entity is UrlRouterData) {
            try {
                LogUtils.d(TAG, "start by UrlRouterData")
                callback?.onSuccess(APP_PKG_NAME) ?: Unit
                val intent = RouterUtils.getIntent(entity.urlInfo)
                context.startActivity(intent)
            } catch (e: Exception) {
                callback?.onFail(e, APP_PKG_NAME)
                LogUtils.d(TAG, "start url onFail, e = $e")
            }
            // Returning here keeps a URL entity, even one whose launch failed, from also going
            // through startScanActivity.
            return
        }
        startScanActivity(context, callback)
    }
}
