/*
 * Forwards the scan result to one of two routers chosen by GlobalConfig.defaultType, passing
 * context, entity and callback through unchanged. Only the value 1 takes the first branch; every
 * other value goes to BrowserRouter.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.settings.GlobalConfig
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData

class DefaultRouter : IRouter<RouterData> {

    companion object {
        const val TAG = "DefaultRouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        LogUtils.d(TAG, "DefaultRouter")
        if (GlobalConfig.defaultType == 1) {
            WeChatRouter().route(context, entity, callback)
        } else {
            BrowserRouter().route(context, entity, callback)
        }
    }

}
