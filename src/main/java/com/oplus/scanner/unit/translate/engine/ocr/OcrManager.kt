/*
 * Runs OCR on a bitmap through one shared OcrManager, which hands every request to a lazily built
 * OcrProcessorRensaLiaImpl. Callers either pass a callback to recognizeBitmap or call recognize,
 * which makes that same call and waits on a latch for the answer.
 */
package com.oplus.scanner.unit.translate.engine.ocr

import android.graphics.Bitmap
import com.coloros.ocrservice.OcrResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.translate.OcrTranslateCallback
import processor.OcrProcessor

class OcrManager {

    /**
     * Built on the first recognition request, not when the manager is created.
     */
    private val rensaLiaOcrProcessor: OcrProcessor by lazy {
        OcrProcessorRensaLiaImpl()
    }

    companion object {
        private val instance = OcrManager()

        @JvmStatic
        fun getInstance(): OcrManager {
            return instance
        }

        private const val RECOGNIZE_TIMEOUT_S = 15L
    }

    /**
     * The blocking form of [recognizeBitmap]: the recognised text, or null on an error or after
     * 15 s. Must not run on the main thread.
     */
    fun recognize(bitmap: Bitmap, fromLanguage: Language): OcrResult? {
        // Stays null unless onResult runs before the wait ends, so the caller sees an error and a
        // timeout the same way.
        var answer: OcrResult? = null
        val latch = CountDownLatch(1)
        recognizeBitmap(bitmap, fromLanguage, object : OcrTranslateCallback {
            override fun onResult(ocrResult: OcrResult) {
                answer = ocrResult
                latch.countDown()
            }

            override fun onError(code: Int, message: String) {
                latch.countDown()
            }
        })
        latch.await(RECOGNIZE_TIMEOUT_S, TimeUnit.SECONDS)
        return answer
    }


    fun recognizeBitmap(bitmap: Bitmap, fromLanguage: Language, listen: OcrTranslateCallback) {
        rensaLiaOcrProcessor.recognize(bitmap, fromLanguage, listen)
    }


}
