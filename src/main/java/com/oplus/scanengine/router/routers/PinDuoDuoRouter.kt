/*
 * Opens the scanned text through the pinduoduo URI scheme once RouterUtils.checkRouter approves,
 * using APP_PKG_NAME in callbacks. When the check returns false, route returns without launching.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.RouterUtils

internal class PinDuoDuoRouter : IRouter<RouterData> {
    companion object {
        const val APP_PKG_NAME = "com.xunmeng.pinduoduo"
        private const val TAG = "PinDuoDuoRouter"
        private const val URI_PDD = "pinduoduo://$APP_PKG_NAME/"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {

        if (!RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) {
            return
        }

        try {
            // onSuccess is sent before the launch, so a startActivity failure calls onFail after
            // onSuccess has already fired.
            callback?.onSuccess(APP_PKG_NAME) ?: Unit

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(URI_PDD + entity.displayResult)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            LogUtils.d(TAG, "start detail activity onSuccess")
        } catch (e: Exception) {
            LogUtils.d(TAG, "start detail activity onFail, e: $e")
            callback?.onFail(e, APP_PKG_NAME)
        }
    }
}
