/*
 * Opens another app's scan screen through a custom-scheme view intent, once
 * RouterUtils.checkRouter approves the target package. route runs the check, then
 * startScanActivity. It reports the routing only when the entity's displayResult is the literal
 * SCAN_DEFAULT.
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
import com.oplus.scanengine.router.utils.RouterUtils

class DouYinRouter : IRouter<RouterData> {

    companion object {
        private const val TAG = "DouYinRouter"
        const val APP_PKG_NAME = "com.ss.android.ugc.aweme"
        const val DOUYIN_SCHEME = "snssdk1128://scan"
    }

    /**
     * Catches its own launch failures and reports them as onFail with the app package. route's
     * catch therefore never sees them, and the report in route still runs afterwards.
     */
    private fun startScanActivity(context: Context, callback: IResultRouterCallback?) {
        try {
            callback?.onSuccess(APP_PKG_NAME)
            val intent = Intent()
            // The intent names no package, so whichever installed app claims the scheme handles
            // it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(DOUYIN_SCHEME)
            context.startActivity(intent)
            LogUtils.d(TAG, "start scan onSuccess")
        } catch (e: Exception) {
            LogUtils.d(TAG, "start scan onFail, e = $e")
            callback?.onFail(e, APP_PKG_NAME)
        }
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            // When checkRouter returns false, neither the launch nor the report happens.
            if (RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) {
                startScanActivity(context, callback)
                if ("SCAN_DEFAULT" == entity.displayResult) {
                    ReportManager.reportRouter(context, entity, APP_PKG_NAME)
                }
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "start default onFail, e = $e")
            callback?.onFail(e, APP_PKG_NAME)
        }
    }
}
