/*
 * Builds the JSON body of an image search request as soon as it is constructed. The init block
 * writes the package, sense, shop and blacklist fields, adds the bitmap's base64 data when any is
 * produced, and stores the UTF-8 bytes in the inherited compressedBytes. Nothing is rebuilt later,
 * so the body reflects only the values given at construction.
 */
package scanner.cps

import android.graphics.Bitmap
import com.oplus.scanner.common.base.networks.client.ImageSearchBody
import com.oplus.scanner.common.utils.AppLog
import org.json.JSONObject

class MallCpsBody(bitmap: Bitmap?,
    private val shopParam: Int,
    private val senseParam: String,
    private val fromPackageParam: String,
    private val disableBlacklist: Boolean) : ImageSearchBody(bitmap) {

    init {
        buildBody()
    }

    private fun getSense(): String {
        return if (senseParam.isNotEmpty()) {
            senseParam
        } else {
            "xxx"
        }
    }

    private fun getPackageName(shopEngine: Int): String {
        // Maps the shop code to a package name; any code other than 1, 2 or 3 falls to the
        // default.
        return when (shopEngine) {
            1 -> "com.taobao.taobao"
            2 -> "com.xunmeng.pinduoduo"
            3 -> "bbb"
            else -> "aaa"
        }
    }

    private fun buildBody() {
        AppLog.logDebug(TAG, "initBody start")
        val imageData = buildRequestImageData(bitmap)
        val body = JSONObject()
        val packageName = getPackageName(shopParam)
        body.put("package_name", packageName)
        body.put("sense", getSense())
        body.put("shop_param", shopParam)
        body.put("disable_blacklist", disableBlacklist)
        // Logged before the image is added, so this line stays short; the closing log below
        // includes the base64 data.
        AppLog.logDebug(TAG, "initBody json=$body")
        // When no image data is produced, the key is left out rather than set to null.
        if (imageData != null) {
            body.put("image_base64", imageData.base64)
        }
        val bodyString = body.toString()
        compressedBytes = bodyString.toByteArray(Charsets.UTF_8)
        AppLog.logDebug(TAG, "initBody end bodyString=$bodyString")
    }
    companion object {
        const val TAG: String = "MallCpsBody"
    }

}
