package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData

/**
 * Sends camera-recognised text to BrowserRouter as plain TEXT, whatever type it had.
 */
class CameraTextRouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "CameraTextRouter"
    }

    override fun route(
        context: Context,
        entity: RouterData,
        callback: IResultRouterCallback?,
    ) {
        try {
            val browserRouter = BrowserRouter()
            val newData = RouterData(ParsedResultType.TEXT, entity.displayResult, null)
            // BrowserRouter reports success or failure to the same callback.
            browserRouter.route(context, newData, callback)

            LogUtils.d(TAG, " To Browser onSuccess")
        } catch (e: Exception) {
            callback?.onFail(e, "")
            LogUtils.e(TAG, "start CameraText onFail: $e")
        }
    }
}
