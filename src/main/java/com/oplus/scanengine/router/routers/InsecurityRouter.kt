/*
 * Sends a scan flagged as insecure to a dialog through the callback's onJump, unless the launcher
 * is in front. The callback is stored in static fields of both dialog activities before onJump
 * fires. That shared state is overwritten by each routing.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.InsecurityRouterData
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.ui.DialogRouterActivity
import com.oplus.scanengine.router.ui.DialogServerRouterActivity
import com.oplus.scanengine.router.utils.RouterUtils

class InsecurityRouter : IRouter<RouterData> {

    companion object {
        private const val TAG = "InsecurityRouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            // An entity that is not InsecurityRouterData throws ClassCastException here and ends
            // as onFail with an empty package.
            val insecurityRouter = entity as InsecurityRouterData
            val topName = RouterUtils.getTopComponentName()
            // A null top component compares unequal here, so routing continues to the jump.
            if ("com.android.launcher" == topName?.packageName) {
                callback?.onFail(Exception("router package name incorrect"), "com.android.launcher")
            } else {
                DialogRouterActivity.callback = callback
                DialogServerRouterActivity.callback = callback
                callback?.onJump("type_insecurity", insecurityRouter.displayResult, insecurityRouter.insecurityType)
                ReportManager.reportRouter(context, entity, TAG, "6")
                LogUtils.d(TAG, "start TextShowActivity onSuccess")
            }
        } catch (e: Exception) {
            callback?.onFail(e, "")
            LogUtils.e(TAG, "start TextShowActivity onFail: $e")
        }
    }
}
