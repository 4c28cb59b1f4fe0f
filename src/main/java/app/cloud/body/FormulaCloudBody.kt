/*
 * Sends one bitmap for formula recognition. The bitmap is scaled so its longer side is at most
 * 1024 px, then placed as a JPEG data URL under "content" next to "ocr": 1. A 4096 KB size target
 * is set before the shared encryption runs.
 */
package app.cloud.body

import android.graphics.Bitmap
import android.graphics.Matrix
import com.oplus.scanner.common.utils.AppLog
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject

class FormulaCloudBody(override val bitmap: Bitmap?) : CloudBody(ArrayList()) {
    override val publicKey: String
        get() = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHhmDXESW+ZmmrG8GFrVNMYTFwu0r4+gdcmxOS/0srveUi4EAwbweS5M0/S9dZTmskPteaIaO/k/vFl6jiB8MuFf5C7tuzNKP3qEJHf3bQn79fJPJHvTVDNKyIPx/DMA/FYQsz0XQiYnDygzuVFwyTjge6OgLANHfgcnpHxc5xwQIDAQAB"

    init {
        // Assigned before initBody so the first build, and any halving on retry, starts from 4096.
        targetSizeKb = 4 * 1024
        initBody()
    }

    @Throws(JSONException::class)
    override fun buildBody() {
        val bitmap = this.bitmap
        var targetBitmap = bitmap
        if (bitmap != null) {
            val maxSidePx = 1024f
            val maxSide = max(bitmap.width, bitmap.height).toFloat()
            // For example, 3000x2000 gives scale 1024/3000 ≈ 0.341, so the result is about
            // 1024x683; 800x600 is left unchanged.
            if (maxSide > maxSidePx) {
                val scale = maxSidePx / maxSide
                // If scaling fails, targetBitmap keeps the original bitmap and the build
                // continues.
                runCatching {
                    AppLog.logDebug("FormulaCloudBody", "initImageData scale $scale")
                    val matrix = Matrix()
                    matrix.setScale(scale, scale)
                    targetBitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                }.onFailure {
                    AppLog.logDebug("FormulaCloudBody", "error: ${it.message}")
                }
            }
        }
        val bodyJson = JSONObject()
        bodyJson.put("ocr", 1)
        val requestImageData =
            buildRequestImageData(targetBitmap, false)
        // With no image data the body holds only "ocr".
        requestImageData?.let {
            bodyJson.put(
                "content",
                "data:image/jpeg;base64,${it.base64}"
            )
        }

        this.body = bodyJson.toString()
    }

    /**
     * Constant type code for this body kind, always 1.
     */
    val type: Int
        get() = 1
}
