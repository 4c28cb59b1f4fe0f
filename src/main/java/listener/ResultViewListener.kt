package listener

import android.graphics.Bitmap
import app.scan.quad.DetectedBox
import com.oplus.rensalia.translation.model.PhotoTranslateResult

/**
 * Receives the pictures and the result of each photo translation request, by request id, while
 * [isEnabled] says so.
 */
interface ResultViewListener {
    fun isEnabled(): Boolean
    fun onSourceBitmap(requestId: String?, bitmap: Bitmap)
    fun onSourceBlocksBitmap(requestId: String, bitmap: Bitmap)
    fun onTranslateResult(requestId: String, result: PhotoTranslateResult)
    fun onRenderedBitmap(requestId: String, bitmap: Bitmap)
    fun onResultBitmap(requestId: String, bitmap: Bitmap)
    fun onResultBlocksBitmap(requestId: String, bitmap: Bitmap)
    fun onTranslatedItems(requestId: String?, items: List<DetectedBox>)
    fun onTranslatedBitmap(requestId: String?, bitmap: Bitmap)
}
