/*
 * Specialises OcrFeature with a detector named "ocr_ar", created on the application context and
 * set to OCR type 1.
 */
package ocr2

import android.content.Context
import ocr.detector.OcrDetector

class ArabicOcrFeature(private val appContext: Context) : OcrFeature(appContext) {

    override fun createDetector(): OcrDetector {
        return OcrDetector(appContext.applicationContext, "ocr_ar").apply {
            setOcrType(1)
        }
    }
}
