package com.oplus.supertext.ostatic

import android.content.Context
import android.graphics.Bitmap
import com.oplus.supertext.core.data.OcrResultText
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import ocr.compress.BitmapCompressor
import ocr2.ArabicOcrFeature

/**
 * Recognises the text of a still picture for the super-text pages: the on-device OCR feature runs
 * on the work thread and the callback gets the lines with their boxes, or an error code.
 */
class SuperTextStatic(context: Context) {

    interface OcrCallback {
        fun onOcrResult(ocrResultWrap: OcrResultText)

        fun onOcrError(code: Int)
    }

    private val ocrFeature = ArabicOcrFeature(context.applicationContext)
    private var cloudEnabled = false

    @Volatile
    private var released = false

    fun setCloudEnabled(enabled: Boolean) {
        cloudEnabled = enabled
    }

    fun recognizeText(bitmap: Bitmap, callback: OcrCallback) {
        ThreadUtils2.runOnWorkThread { recognize(bitmap, callback) }
    }

    /**
     * The cloud recognition of the OCR SDK has no server here, so the picture is recognised on the
     * device, as recognizeText does.
     */
    fun recognizeCloudText(bitmap: Bitmap, callback: OcrCallback) {
        SuperTextLog.info(TAG, "recognizeCloudText cloudEnabled=$cloudEnabled")
        recognizeText(bitmap, callback)
    }

    private fun recognize(bitmap: Bitmap, callback: OcrCallback) {
        if (released) {
            return
        }
        val result = ocrFeature.process4(BitmapCompressor(bitmap, null, true), null)
        if (result == null) {
            SuperTextLog.warn(TAG, "recognize failed")
            callback.onOcrError(ERROR_RECOGNIZE)
        } else {
            callback.onOcrResult(result)
        }
    }

    fun release() {
        released = true
        ThreadUtils2.runOnWorkThread { ocrFeature.release() }
    }

    companion object {
        private const val TAG = "SuperTextStatic"
        const val ERROR_RECOGNIZE = -1
    }
}
