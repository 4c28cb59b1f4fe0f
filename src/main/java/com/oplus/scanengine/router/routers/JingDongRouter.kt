/*
 * Turns a scanned product web link into an app deep link and opens it in the target store app.
 * route calls checkRouter first and goes on only if it returns true. parseInfo then pulls the
 * product id out of displayResult with extractProductId and places it between the two fixed URI
 * halves. It starts a VIEW activity with that URI, and an empty id is reported through onFail
 * instead.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.RouterUtils

class JingDongRouter : IRouter<RouterData> {
    /**
     * Returns the text between the product-page prefix and the first ".html?" after it, or "" if
     * either is absent. For the prefix followed by "12345.html?a=1" the result is "12345"; a link
     * ending in ".html" with no "?" yields "".
     */
    private fun extractProductId(url: String): String {
        val skuStart = url.indexOf(URI_PRODUCT_JINGDONG)
        return if (skuStart != -1) {
            val start = skuStart + URI_PRODUCT_JINGDONG.length
            val skuEnd = url.indexOf(".html?", start)
            if (skuEnd == -1) "" else url.substring(start, skuEnd)
        } else {
            ""
        }
    }

    private fun parseInfo(entity: RouterData, context: Context, callback: IResultRouterCallback?) {
        val skuId = extractProductId(entity.displayResult)
        LogUtils.d(TAG, "extractProductId: $skuId")
        if (!TextUtils.isEmpty(skuId)) {
            // The id is spliced between the two pre-encoded halves as is, with no further
            // escaping.
            val uriJd = URI_JINGDONG + skuId + URI_JINGDONG_2
            try {
                callback?.onSuccess(APP_PKG_NAME)
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(uriJd)
                // NEW_TASK is needed because the context passed in need not be an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                LogUtils.d(TAG, "start detail activity onSuccess")
            } catch (e: Exception) {
                LogUtils.d(TAG, "start detail activity onFail, e: $e")
                callback?.onFail(e, APP_PKG_NAME)
            }
        } else {
            LogUtils.d(TAG, "extractProductId is null")
            callback?.onFail(Exception("JindDongRouter - extractProductId is null"), APP_PKG_NAME)
        }
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        if (RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) {
            parseInfo(entity, context, callback)
        }
    }

    companion object {
        private const val TAG = "JindDongRouter"
        const val APP_PKG_NAME = "com.jingdong.app.mall"
        private const val URI_PRODUCT_JINGDONG = "https://item.m.jd.com/product/"
        private const val URI_JINGDONG =
            "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22"
        private const val URI_JINGDONG_2 = "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D"
    }
}
