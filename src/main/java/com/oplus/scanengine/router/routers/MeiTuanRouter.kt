/*
 * Opens a fixed scan activity inside the target app by explicit component, but only after
 * checkRouter allows it. The scanned content in entity is not passed to that activity.
 */
package com.oplus.scanengine.router.routers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.RouterUtils

class MeiTuanRouter : IRouter<RouterData> {
    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        // The try also covers checkRouter, so an exception thrown there is reported through onFail
        // as well.
        try {
            if (RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) {
                callback?.onSuccess(APP_PKG_NAME)
                val intent = Intent()
                // The component names the package and activity directly, so if that activity does
                // not exist the start throws and control lands in the catch below.
                val componentName = ComponentName(APP_PKG_NAME, CLS_NAME_MEITUAN)
                intent.component = componentName
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                LogUtils.d(TAG, "start scan onSuccess")
            }
        } catch (e: Exception) {
            callback?.onFail(e, APP_PKG_NAME)
            LogUtils.e(TAG, "start scan onFail: $e")
        }
    }

    companion object {
        private const val TAG = "MeiTuanRouter"
        const val APP_PKG_NAME = "com.sankuai.meituan"
        private const val CLS_NAME_MEITUAN = "com.meituan.android.scan.ScanQRInMeituanActivity"
    }
}
