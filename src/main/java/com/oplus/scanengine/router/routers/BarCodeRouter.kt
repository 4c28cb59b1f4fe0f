package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.io
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.RouterManager
import com.oplus.scanengine.router.alirouter.AliRouter
import com.oplus.scanengine.router.alirouter.AliRouterUtils
import com.oplus.scanengine.router.data.RouterData

/**
 * Tries the Alipay router first for a barcode and falls back to DefaultRouter.
 */
class BarCodeRouter : IRouter<RouterData> {
    companion object {
        const val TAG = "CodeBarRouter"
    }

    override fun route(context: Context, entity: RouterData,
                       callback: IResultRouterCallback?) {
        LogUtils.d(TAG, "start route")
        // The whole route, including every callback call, runs inside the io block.
        io {
            val isAli = AliRouterUtils.isAliInstalled(context)
            var aliPayResult: AliRouter.AliPayResult? = null
            if (isAli) {
                try{
                    if (AliRouterUtils.isAliRouterExist()) {
                        LogUtils.d(TAG, "AliRouterUtils.isAliRouterExist() = true")
                        aliPayResult = AliRouter.routerAlipayResult(context, entity.displayResult, false)
                        // Only a successful route returns early; an exception or a failed result
                        // falls through to the fallback.
                        if(aliPayResult != null && aliPayResult!!.isRouteSuccess()) {
                            callback?.onSuccess(AlipayRouter.APP_PKG_NAME)
                            LogUtils.d(TAG, "use alipay router, result = $aliPayResult")
                            ReportManager.reportRouter(context, entity, AlipayRouter.APP_PKG_NAME, "3")
                            return@io
                        }
                    }
                } catch (e: Exception){
                    LogUtils.d(TAG, "alipay router exception: $e")
                }
            }
            // Covers Alipay not installed, no Alipay router, an exception, or a failed route.
            if (null == aliPayResult || !aliPayResult.isRouteSuccess() || !isAli) {
                LogUtils.d(TAG, "use TextRouter")
                // Sets the shared flag that BrowserRouter reads, so its report code becomes "5"
                // instead of "3".
                RouterManager.selectDefaultApp = true
                DefaultRouter().route(context, entity, callback)
            }
        }
    }
}
