/*
 * A router that never launches anything. route only reports failure to the callback, with an
 * exception and an empty package name, then writes a debug marker line.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData

internal class NoneRouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "NoneRouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        callback?.onFail(Exception("NoneRouter"), "")
        LogUtils.d(TAG, "-------------------------NoneRouter------------------------------")
    }
}
