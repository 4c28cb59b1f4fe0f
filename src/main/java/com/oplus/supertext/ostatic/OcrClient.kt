/*
 * Wraps an OcrServiceApi built lazily from the context on first use, passing bitmap recognition
 * requests straight to it and shutting it down on release.
 */
package com.oplus.supertext.ostatic

import android.content.Context
import android.graphics.Bitmap
import com.oplus.rensalia.ocr.client.OcrServiceApi
import com.oplus.rensalia.ocr.result.OcrCompatResult

class OcrClient(val context: Context) {
    companion object{

    }
    private val ocrService: OcrServiceApi by lazy {
        OcrServiceApi(context)
    }

    fun recognize(bitmap: Bitmap, mode: Int, flag: Boolean): OcrCompatResult {
        return ocrService.recognize(bitmap, mode, flag)
    }

    fun release() {
        ocrService.shutdown()
    }
}
