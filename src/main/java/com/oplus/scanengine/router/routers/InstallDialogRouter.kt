/*
 * Asks the caller, through onJump, to show an install dialog for toPackage, after storing the
 * callback in static fields of both dialog activities.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.ui.DialogRouterActivity
import com.oplus.scanengine.router.ui.DialogServerRouterActivity

/**
 * toPackage is a var, so it can change after construction; route reads it at call time.
 */
class InstallDialogRouter(var toPackage: String) : IRouter<RouterData> {

    companion object {
        private const val TAG = "InstallDialogRouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            // An empty toPackage fails with an empty package name and stores no callback.
            if (toPackage.isNotEmpty()) {
                DialogRouterActivity.callback = callback
                DialogServerRouterActivity.callback = callback
                callback?.onJump("type_install_dialog", toPackage, "")
                LogUtils.d(TAG, "start InstallDialog onSuccess")
            } else {
                callback?.onFail(Exception("toPackage or jumpLink error"), "")
            }
        } catch (e: Exception) {
            // Unlike the empty case, the exception path reports toPackage as the package.
            callback?.onFail(e, toPackage)
            LogUtils.e(TAG, "start InstallDialog onFail: " + e.message)
        }
    }
}
