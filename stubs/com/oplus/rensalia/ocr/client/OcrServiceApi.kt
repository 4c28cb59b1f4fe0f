// Stand-in for the OCR SDK's wrapper of the device's OCR service. Recognition goes to the older
// OCR service's client (ocrclient.OcrClient, whose stand-in hands it to tesseract); the call waits
// up to 10 s for the answer, and no answer gives a result without items.
package com.oplus.rensalia.ocr.client

import android.content.Context
import android.graphics.Bitmap
import com.coloros.ocrservice.OcrResult
import com.oplus.rensalia.ocr.result.OCRItem
import com.oplus.rensalia.ocr.result.OCRResult
import com.oplus.rensalia.ocr.result.OcrCompatResult
import ocrclient.OcrClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class OcrServiceApi(context: Context) {
    private val client = OcrClient.create().apply { setContext(context) }

    fun recognize(bitmap: Bitmap, mode: Int, flag: Boolean): OcrCompatResult {
        val latch = CountDownLatch(1)
        var answer: OcrResult? = null
        client.setCallback(object : OcrClient.OcrResultCallback {
            override fun onResult(result: OcrResult) {
                answer = result
                latch.countDown()
            }

            override fun onError(code: Int, message: String?) {
                latch.countDown()
            }
        })
        client.recognize(bitmap, mode, flag)
        latch.await(10, TimeUnit.SECONDS)
        val result = answer ?: return OcrCompatResult(null)
        val converted = OCRResult()
        converted.angle = result.angle
        converted.items = result.regions.map { region ->
            OCRItem().apply {
                text = region.content
                rect = region.boundingBox.split(",").map { it.toDouble() }.toDoubleArray()
            }
        }.toTypedArray()
        return OcrCompatResult(converted, result.text)
    }

    fun shutdown() {
        client.shutdown()
    }
}
