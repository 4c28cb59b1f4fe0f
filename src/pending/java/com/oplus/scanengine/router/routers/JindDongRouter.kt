/*
 * Opens a product detail page by pulling a product id out of a scanned result's displayResult and
 * placing it inside a fixed deep-link URI. route rejects empty text, and parseInfo calls
 * extractProductId, builds the URI and starts an ACTION_VIEW intent. The callback hears success or
 * failure only once an id has been found.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.zxing.k_2

class JindDongRouter : IRouter<k_2> {

    companion object {
        private const val URI_PRODUCT_JINGDONG = "https://item.m.jd.com/product/"
        private const val URI_JINGDONG =
            "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:" +
                    "%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22"
        private const val URI_JINGDONG_2 = "%22,%22category%22:" +
                "%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D"

        private const val TAG = "JindDongRouter"
    }

    /**
     * Finds the first occurrence of the product prefix and takes the text from its end up to the
     * next ".html?". For example, prefix followed by "12345.html?a=1" gives "12345". A missing
     * prefix, or a result ending in "12345.html" with no "?", gives "".
     */
    private fun extractProductId(result: String): String {
        var beginIndex = result.indexOf(URI_PRODUCT_JINGDONG, 0)
        var productId = ""
        if (beginIndex != -1) {
            beginIndex += URI_PRODUCT_JINGDONG.length
            var endIndex = beginIndex
            endIndex = result.indexOf(".html?", endIndex)
            if (endIndex != -1) {
                productId = result.substring(beginIndex, endIndex)
            }
        }
        return productId
    }

    private fun parseInfo(
        entity: k_2, context: Context?,
        callback: IResultRouterCallback?
    ) {

        val result = entity.displayResult
        val productId = extractProductId(result)
        LogUtils.d(TAG, "extractProductId: $productId")
        // An empty id ends routing here with no callback.
        if (TextUtils.isEmpty(productId)) {
            LogUtils.d(TAG, "extractProductId is null")
            return
        }
        // The id is inserted between the two fixed pieces as it stands, without escaping.
        val uri = URI_JINGDONG + productId + URI_JINGDONG_2
        try {
            if (context !== null) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(uri)
                // NEW_TASK lets the activity start from a context that is not an Activity, where
                // startActivity would otherwise throw.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            callback?.onSuccess()
            LogUtils.d(TAG, "start detail activity onSuccess")
        } catch (e: Exception) {
            LogUtils.d(TAG, "start detail activity onFail, e: $e")
            callback?.onFail(e)
        }
    }

    override fun route(context: Context, entity: k_2, callback: IResultRouterCallback?) {
        // Empty or null text returns without any callback.
        if (TextUtils.isEmpty(entity.displayResult)) {
            LogUtils.d(TAG, "uri is null")
            return
        }
        parseInfo(entity, context, callback)
    }
}
