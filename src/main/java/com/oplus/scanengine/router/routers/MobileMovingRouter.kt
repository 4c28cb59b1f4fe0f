/*
 * Hands the scanned text to a fixed activity in another package as the EXTRA_KEY extra. There is
 * no checkRouter call, so the start itself is the only check. onSuccess is sent only after
 * startActivity returns, and any exception goes to onFail with the fixed package name.
 */
package com.oplus.scanengine.router.routers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData

class MobileMovingRouter : IRouter<RouterData> {
    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(EXTRA_KEY, entity.displayResult)
            // CLEAR_TOP removes any activities stacked above an existing instance of the target,
            // so that instance is on top when the intent is delivered.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.component = ComponentName(APP_PKG_NAME, APP_ACT_NAME)
            context.startActivity(intent)
            callback?.onSuccess(APP_PKG_NAME)
            LogUtils.d(TAG, "start detail activity onSuccess")
        } catch (e: Exception) {
            LogUtils.d(TAG, "start detail activity onFail, e: ${e.message}")
            callback?.onFail(e, APP_PKG_NAME)
        }
    }
    
    companion object {
        private const val TAG = "MobileMovingRouter"
        const val APP_PKG_NAME = "com.coloros.backuprestore"
        const val APP_ACT_NAME = "com.oplus.phoneclone.PhoneCloneSuperScanActivity"
        const val EXTRA_KEY = "scan_result"
    }
}
