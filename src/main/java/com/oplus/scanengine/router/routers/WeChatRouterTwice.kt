/*
 * Opens WeChat's launcher activity with the scanner-shortcut extra once RouterUtils.checkRouter
 * allows it. In order, it sends onSuccess, reports the route to ReportManager with type "4" when
 * RouterManager.selectDefaultApp is set and "1" otherwise, and marks the intent for multi-app
 * handling according to isAppBack. Only then does it start the activity, so a failing start still
 * leaves the success and the report already sent.
 */
package com.oplus.scanengine.router.routers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.PermissionUtils
import com.oplus.scanengine.common.utils.ReadJsonUntil
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.RouterManager
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.utils.MultiApplicationUtils
import com.oplus.scanengine.router.utils.RouterUtils

class WeChatRouterTwice : IRouter<RouterData> {

    /**
     * Nothing happens unless checkRouter passes. An exception is logged and reported through
     * onFail, after the onSuccess already sent.
     */
    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            if (RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) {
                callback?.onSuccess(APP_PKG_NAME)
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP brings an
                // existing LauncherUI instance in the target task to the front and removes the
                // activities above it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                val type = if (RouterManager.selectDefaultApp) {
                    "4"
                } else {
                    "1"
                }
                ReportManager.reportRouter(context, entity, APP_PKG_NAME, type)
                LogUtils.d(TAG, "start scan onSuccess")
                if (entity.isAppBack) {
                    MultiApplicationUtils.setMultiFlag(intent, true)
                } else {
                    MultiApplicationUtils.setMultiFlag(intent, false)
                }
                if(entity is UrlRouterData) {
                    var cameraPermission = false
                    // An app-back entity skips the camera permission check and is logged with
                    // cameraPermission false.
                    if(entity.isAppBack) {
                        cameraPermission = false
                    } else {
                        cameraPermission = PermissionUtils.checkCameraPermission(context, APP_PKG_NAME)
                    }
                    val paramValue = ReadJsonUntil.readJsonValue(entity.urlInfo.params, "startActivity", "Native")
                    LogUtils.d(TAG, "paramValue=$paramValue,cameraPermission=$cameraPermission")
                }
                // The explicit component targets LauncherUI inside the WeChat package, so no app
                // chooser is involved.
                intent.component = ComponentName(APP_PKG_NAME,CLS_NAME_WECHAT)
                intent.putExtra(EXTRA_WECHAT_SCANNER, true)
                LogUtils.d(TAG, "start activity")
                context.startActivity(intent)
                LogUtils.d(TAG, "start scan onSuccess")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, "start scan onFail: $e")
            callback?.onFail(e, APP_PKG_NAME)
        }
    }

    companion object {
        private const val TAG = "WeChatRouterTwice"

        private const val EXTRA_WECHAT_SCANNER = "LauncherUI.From.Scaner.Shortcut"
        private const val CLS_NAME_WECHAT_SCAN = "com.tencent.mm.plugin.scanner.ui.BaseScanUI"
        private const val CLS_NAME_WECHAT = "com.tencent.mm.ui.LauncherUI"


        const val APP_PKG_NAME = "com.tencent.mm"
    }
}
