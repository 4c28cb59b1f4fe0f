/*
 * Turns an asynchronous OCR client into a blocking call. recognize registers a callback, starts
 * recognition, then waits on a latch for at most timeout seconds before copying the result into an
 * OcrText made of a text angle, regions and full text. The client is created and configured lazily
 * on first use. When the device is not supported, recognize returns null without touching the
 * client.
 */
package com.oplus.rensalia.vision.client

import android.content.Context
import android.graphics.Bitmap
import com.oplus.ocrservice.OcrResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import logging.Logger
import ocrclient.OcrClient
import ocrmodel.OcrText
import ocrmodel.TextLayout
import ocrmodel.TextRegion
import ocrsupport.OcrSupport

/**
 * Wrapper class of OcrServiceApi tool
 */
class OcrServiceApi(context: Context) {

    // ocr client
    private val ocrClient: OcrClient by lazy {
        OcrClient.getInstance().apply {
            initialize(context)
            val oldMask = currentFlags()
            // Sets bit 0 and keeps any flags already present, while -1 counts as no flags.
            // Example: 4 becomes 5, and -1 becomes 1.
            val mask = if (oldMask != -1) oldMask or 1 else 1
            applyFlags(mask)
        }
    }

    val supported = OcrSupport.isSupported(context)

    fun recognize(bitmap: Bitmap, colors: Int = 0, flag: Boolean=true, timeout: Long=10): OcrText?{
        if (!supported) return null

        val cd = CountDownLatch(1)
        var ocrResult: OcrResult? = null
        // The callback is replaced on every call. Both onResult and onError release the latch so
        // the wait ends early.
        ocrClient.setCallback(object : OcrClient.Callback {
            override fun onResult(result: OcrResult?) {
                ocrResult = result
                cd.countDown()
            }

            override fun onError(code: Int, message: String?) {
                Logger.error(TAG, "onError $code, $message")
                cd.countDown()
            }
        })
        ocrClient.recognize(bitmap, colors, flag)
        // The await result is ignored. On timeout or error, ocrResult stays null and the method
        // returns null.
        cd.await(timeout, TimeUnit.SECONDS)

        if (ocrResult != null) {
            val rect = TextLayout().apply {
                angle = ocrResult!!.mTextAngle
                regions = arrayOfNulls<TextRegion>(ocrResult!!.mRegions.size).also {
                    for (i in it.indices) {
                        it[i] = TextRegion()
                        it[i]?.content = ocrResult!!.mRegions[i].mContent
                        // The box arrives as comma-separated numbers, so "10,20,30,40" becomes
                        // [10.0, 20.0, 30.0, 40.0]. Any non-numeric part throws
                        // NumberFormatException.
                        it[i]?.boundingBox = ocrResult!!.mRegions[i].mBoundingBox.split(",")
                            .map { it.toDouble() }.toDoubleArray()
                    }
                }
            }
            return OcrText(rect, ocrResult!!.mText)
        }

        return null
    }

    /**
     * Close the ocr service
     */
    fun shutdown() {
        Logger.info(TAG, "shutdown")
        // Reading ocrClient here initializes it first if recognize was never called.
        ocrClient.shutdown()
    }

    companion object {
        private const val TAG = "OcrServiceApi"
    }
}
