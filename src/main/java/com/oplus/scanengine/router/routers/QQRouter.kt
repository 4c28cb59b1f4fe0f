/*
 * Hands the scanned text to an opensdk URI that carries the whole result as its url query value,
 * using APP_PKG_NAME in callbacks. The router check, multi-app flag, launch and failure handling
 * all sit in one try, so an exception from checkRouter also reaches onFail.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.MultiApplicationUtils
import com.oplus.scanengine.router.utils.RouterUtils
import java.net.URLEncoder

internal class QQRouter : IRouter<RouterData> {
    companion object {
        const val APP_PKG_NAME = "com.tencent.mobileqq"
        private const val TAG = "QQRouter"
        private const val URI_QQ = "mqqopensdkapi://bizAgent/qm/qr?url="
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {

            val boolean = RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)
            if (!boolean) {
                return
            }
            callback?.onSuccess(APP_PKG_NAME) ?: Unit

            val intent = Intent()
            MultiApplicationUtils.setMultiFlag(intent, entity.isAppBack)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The result is URL-encoded in UTF-8 so its own separators stay inside the url value,
            // e.g. "a?b=1" becomes "a%3Fb%3D1".
            intent.data = Uri.parse(URI_QQ + URLEncoder.encode(entity.displayResult, "UTF-8"))
            context.startActivity(intent)
            LogUtils.d(TAG, "start detail activity onSuccess")
        } catch (e: Exception) {
            LogUtils.d(TAG, "start detail activity onFail, e: $e")
            callback?.onFail(e, APP_PKG_NAME)
        }
    }
}
