// Stand-in for the native image engine's text OCR process (a device library that isn't on this
// machine): recognition is handed to Debian's tesseract through the OCR detector stand-in
// (ocr.detector.TesseractOcr); frames come as NV21 and are turned into bitmaps first.
package com.oplus.imageengine.engine

import android.content.Context
import android.graphics.Bitmap
import com.oplus.rensalia.ocr.result.OCRResult
import cvutils.ImageDecoder
import ocr.detector.TesseractOcr
import ocr.wrap.OcrResultWrap

class TextOcrProcess(private val context: Context) {

    @Volatile
    private var cancelled = false

    fun applyConfig(config: String?) = Unit

    fun applyBurstMode(burst: Boolean) = Unit

    fun recognize(data: ByteArray, width: Int, height: Int, callback: (OCRResult?) -> Unit) {
        val bitmap = ImageDecoder.decode(context, data, width, height)
        callback(if (bitmap == null || cancelled) null else recognizeText(bitmap, ""))
    }

    /** 1 when the frame holds text, else 0. */
    fun classify(data: ByteArray, width: Int, height: Int): Int {
        val bitmap = ImageDecoder.decode(context, data, width, height) ?: return 0
        return if (recognizeText(bitmap, "").items.isNullOrEmpty()) 0 else 1
    }

    fun recognizeText(bitmap: Bitmap?, language: String?): OCRResult {
        val json = bitmap?.let { TesseractOcr.recognize(it, language?.takeIf { l -> l.matches(Regex("[a-z_+]+")) }) }
        return if (json == null) OCRResult().apply { items = emptyArray() } else OCRResult(json)
    }

    fun recognizeBitmap(bitmap: Bitmap?, language: String?, isIndia: Boolean): OcrResultWrap {
        return OcrResultWrap(recognizeText(bitmap, language))
    }

    fun cancel() {
        cancelled = true
    }

    fun release() {
        cancel()
    }
}
