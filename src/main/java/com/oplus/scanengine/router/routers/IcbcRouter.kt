/*
 * Launches another app's shortcut screen through a custom-scheme intent pinned to that app's
 * package, after RouterUtils.checkRouter approves the package. route does the check and a report
 * first. Only if both finish without throwing does it call startScanActivity, which handles its
 * own launch errors.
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

class IcbcRouter : IRouter<RouterData> {

    companion object {
        private const val TAG = "IcbcRouter"
        const val APP_PKG_NAME = "com.icbc"
        const val ICBC_SCHEME =
            "com.icbc.androidclient://startType=ShortCut&=={\"shortCutMenuId\":\"code\",\"shortCutInjectParmas\":\"\",\"forceLoginFlag\":\"\"}"
    }

    private fun startScanActivity(context: Context, callback: IResultRouterCallback?) {
        try {
            callback?.onSuccess(APP_PKG_NAME)
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(ICBC_SCHEME)
            // setPackage restricts resolution to APP_PKG_NAME, so no other app that claims the
            // scheme can receive the intent.
            intent.setPackage(APP_PKG_NAME)
            context.startActivity(intent)
            LogUtils.d(TAG, "start scan onSuccess")
        } catch (e: Exception) {
            LogUtils.d(TAG, "start scan onFail, e = $e")
            callback?.onFail(e, APP_PKG_NAME)
        }
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            // A false check ends routing here, with no report and no launch.
            if (!RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) {
                return
            }
            ReportManager.reportRouter(context, entity, APP_PKG_NAME, "1")
        } catch (e: Exception) {
            LogUtils.d(TAG, "start default onFail, e = $e")
            callback?.onFail(e, APP_PKG_NAME)
            return
        }
        startScanActivity(context, callback)
    }
}
