package presenter

import android.graphics.Bitmap
import com.oplus.rensalia.ocr.result.OCRResult

/**
 * The debug presenter of the super-text page: it receives the page's picture, its OCR result, the
 * sorted result and the overlay drawn from it (the page injects one only when the system property
 * debug.ocrscanner.dump_ocr_result is "true").
 */
interface SuperTextCallback {
    fun setBitmap(bitmap: Bitmap)

    fun showResult(ocrResult: OCRResult)

    fun showOverlay(overlay: Bitmap)

    fun updateOcrResult(ocrResult: OCRResult)
}
