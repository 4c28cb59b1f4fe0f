/*
 * Runs single-subject detection on a bitmap or on an NV21 frame. QR requests go to the shared
 * Detector while the caller waits on a latch for up to 2000 ms under a lock. The bitmap path hands
 * each detected code to the Decoder, and the NV21 path filters results by score and converts them.
 * Other requests use the OCR client's det model, fall back to the paddle model when det gives
 * nothing or a failed box, and scale the box from the model's image size to the bitmap size.
 * initOcrClient sets the client's mode and initializes it, and releaseOcrClient releases it.
 */
package com.oplus.scanner.sdk.detect.single

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import com.oplus.ocrservice.DetResult
import com.oplus.ocrservice.PaddleResult
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.decoder.DecodeCallBack
import com.oplus.scanengine.decoder.Decoder
import com.oplus.scanengine.detector.DetectCallBack
import com.oplus.scanengine.detector.Detector
import com.oplus.scanner.sdk.detect.feature.DetectType
import com.oplus.scanner.sdk.detect.feature.Nv21Data
import detection.DetectionResult
import conversion.ResultConverter
import qrcode.QrDetectResult
import ocr.OcrClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class SingleSubjectDetector {

    /**
     * Fetched lazily from the Detector singleton on the first QR request.
     */
    private val detector: Detector by lazy { Detector.getInstance() }
    /**
     * Serializes QR detections on this instance, so only one detector call and its latch are in
     * flight at a time.
     */
    private val lock = ReentrantLock()

    /**
     * 图片识别调用ocr接口
     * @param bitmap 传入的bitmap
     * @return DetectionResult 列表
     */
    fun detectBitmap(
        bitmap: Bitmap?, supportDetModel: Boolean,
        detectType: DetectType, context: Context?,
    ): List<DetectionResult?> {
        val w = bitmap?.width
        val h = bitmap?.height
        LogUtils.d(TAG,
            "detectBitmap w = $w,h = $h supportDetModel $supportDetModel, detectType = $detectType")
        // QR ignores supportDetModel and returns the decoded codes, possibly none. Every other
        // type returns a one-element list whose element may be null.
        if (detectType == DetectType.QR) {
            return if (bitmap != null) {
                detectQrForBitmap(bitmap, context)
            } else {
                emptyList()
            }
        }
        val detectionResult =
            if (supportDetModel) detectWithDetModel(bitmap) else detectWithPaddle(bitmap)
        return listOf(detectionResult)
    }

    /**
     * detectQR for bitmap data
     * @param bitmap preview bitmap
     */
    private fun detectQrForBitmap(bitmap: Bitmap, context: Context?): List<DetectionResult?> {

        val list = ArrayList<DetectionResult?>()
        if (context == null) {
            LogUtils.d(TAG, "detectQRForBitmap context is null")
            return list
        }
        try {
            lock.lock()
            val latch = CountDownLatch(1)
            detector.detect(context, bitmap,
                SubjectDetectCallback(latch, context, list))
            // The wait lasts at most 2000 ms and its boolean result is ignored, so on a timeout
            // the list is returned as it stands at that moment.
            latch.await(2000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            LogUtils.e(TAG, "qr bitmap detect error!")
        } finally {
            lock.unlock()
        }
        return list
    }

    /**
     * detectQR for nv21 data
     * @param nv21Data preview frame data
     */
    fun detectQrForNv21(
        nv21Data: Nv21Data, context: Context?,
    ): List<QrDetectResult> {
        if (context == null) {
            LogUtils.d(TAG, "detectQRForNv21 context is null")
            return emptyList()
        }
        // Filled by Nv21DetectCallback before it counts down the latch, then returned even when
        // the wait timed out.
        val detectData = ArrayList<QrDetectResult>()
        try {
            lock.lock()
            val latch = CountDownLatch(1)

            detector.detect(context, nv21Data.data(), nv21Data.width(), nv21Data.height(),
                Nv21DetectCallback(latch, detectData)
            )
            latch.await(2000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            LogUtils.e(TAG, "qr nv21 detect error!")
        } finally {
            lock.unlock()
        }
        return detectData
    }

    private fun detectWithDetModel(bitmap: Bitmap?): DetectionResult? {
        if (bitmap == null) {
            LogUtils.d(TAG, "detModel bitmap is null")
            return null
        }
        LogUtils.d(TAG, "detModel:get preview bitmap")
        val width: Int = bitmap.width
        val height: Int = bitmap.height
        val detResult: DetResult? = OcrClient.getInstance().detect(bitmap)
        val cls: Int? = detResult?.getmObjectCls()
        val x1: Float? = detResult?.getmLeft()
        val y1: Float? = detResult?.getmTop()
        val x2: Float? = detResult?.getmRight()
        val y2: Float? = detResult?.getmBottom()
        LogUtils.w(TAG, "cls = $cls, (x1, y1) = ($x1,$y1), (x2, y2) = ($x2,$y2)")
        // A null detResult runs plain paddle. A failed result (class -1 or an all-zero box) runs
        // paddle through the det-model fallback, which forces classify to -1. Otherwise the det
        // box is used.
        val detectionResult: DetectionResult?

        if (detResult == null) {
            LogUtils.d(TAG, "detModel result is null, use paddle")
            detectionResult = detectWithPaddle(bitmap)
        } else if (isDetectFailed(detResult)) {
            LogUtils.d(TAG, "detModel failed, use paddle")
            detectionResult = executePaddle(bitmap, fromDetModel = true)
        } else {
            // Coordinates are relative to the model's image size. For example, with a model image
            // width of 200 and a bitmap width of 1000, a left edge of 30 becomes 30*1000/200 =
            // 150.
            val floatRect = RectF()
            floatRect.left = detResult.getmLeft() * width / detResult.getmImageWidth()
            floatRect.top = detResult.getmTop() * height / detResult.getmImageHeight()
            floatRect.right = detResult.getmRight() * width / detResult.getmImageWidth()
            floatRect.bottom = detResult.getmBottom() * height / detResult.getmImageHeight()
            LogUtils.d(TAG, "process cropRectF:$floatRect")

            // toInt() truncates toward zero, so an edge at 240.9 becomes 240.
            val rect = Rect(floatRect.left.toInt(),
                floatRect.top.toInt(),
                floatRect.right.toInt(),
                floatRect.bottom.toInt())
            detectionResult = DetectionResult(bitmap, rect)
            // Only this branch takes classify from the det model's object class.
            detectionResult.classify = detResult.getmObjectCls()
            LogUtils.d(TAG, "detect classify = ${detectionResult.classify}")
        }
        return detectionResult
    }

    private fun detectWithPaddle(bitmap: Bitmap?): DetectionResult? {
        return executePaddle(bitmap, fromDetModel = false)
    }

    private fun executePaddle(bitmap: Bitmap?, fromDetModel: Boolean): DetectionResult? {
        return if (bitmap == null) {
            LogUtils.d(TAG, "executePaddle bitmap is null")
            null
        } else {
            LogUtils.d(TAG, "paddle1:get preview bitmap")
            val width: Int = bitmap.width
            val height: Int = bitmap.height
            // the paddle model runs on a 224*224 copy of the bitmap
            val temBitmap = Bitmap.createScaledBitmap(bitmap, 224, 224, false)
            val paddleResult: PaddleResult? = OcrClient.getInstance().paddleDetect(temBitmap)
            // Only the scaled copy is recycled. The caller's bitmap is passed into the returned
            // DetectionResult.
            temBitmap.recycle()
            LogUtils.d(TAG, "paddle2:get executePaddle result")
            if (paddleResult == null) {
                LogUtils.d(TAG, "executePaddle paddleResult is null")
                // Even a null paddle result yields a non-null DetectionResult with a null rect and
                // -1 as the third argument.
                return DetectionResult(bitmap, null, -1)
            } else {
                val floatRect = RectF()
                // Uses the same scaling as the det-model branch, from the paddle result's image
                // size back to the original bitmap size.
                floatRect.left = paddleResult.mResultRectF.left * width / paddleResult.mImageWidth
                floatRect.top = paddleResult.mResultRectF.top * height / paddleResult.mImageHeight
                floatRect.right = paddleResult.mResultRectF.right * width / paddleResult.mImageWidth
                floatRect.bottom =
                    paddleResult.mResultRectF.bottom * height / paddleResult.mImageHeight
                LogUtils.d(TAG, "process cropRectF:$floatRect")
                val rect = Rect(floatRect.left.toInt(),
                    floatRect.top.toInt(),
                    floatRect.right.toInt(),
                    floatRect.bottom.toInt())
                val detectionResult = DetectionResult(bitmap, rect)
                // Only the det-model fallback sets classify to -1. A plain paddle run leaves
                // whatever DetectionResult sets on its own.
                if (fromDetModel) {
                    detectionResult.classify = -1
                }
                detectionResult
            }
        }
    }

    /**
     * initOcrClient
     * @param context context
     * @param support whether the det model is supported
     */
    fun initOcrClient(context: Context, support: Boolean) {
        LogUtils.d(TAG, "ocrClient init")
        val ocrClient = OcrClient.getInstance()
        // The mode depends only on support. detectBitmap takes its own supportDetModel flag, which
        // is not checked against this.
        ocrClient.setMode(if (support) 13 else 5)
        ocrClient.init(context)
    }

    fun releaseOcrClient() {
        LogUtils.d(TAG, "ocrClient release")
        OcrClient.getInstance().release()
    }

    private fun isDetectFailed(detResult: DetResult): Boolean {
        // && binds tighter than ||, so this means class -1 OR all four edges zero. For example,
        // class 3 with box (0,0,0,0) counts as failed, but class 3 with (0,0,10,0) does not.
        return -1 == detResult.getmObjectCls() || detResult.getmLeft() == 0f && detResult.getmTop() == 0f &&
                detResult.getmRight() == 0f && detResult.getmBottom() == 0f
    }

    /**
     * Drops results with code format 2 to 5 whose score is below 0.6, while other formats pass at
     * any score. For example, format 3 at 0.5 is dropped, format 3 at 0.6 is kept, and format 6 at
     * 0.1 is kept. Returns null instead of an empty list when nothing remains.
     */
    fun filterResults(results: ArrayList<DetectData>): ArrayList<DetectData>? {
        val list = ArrayList<DetectData>()
        for (data in results) {
            val codeFormat: Int = data.getCodeFormat()
            if (2 <= codeFormat && codeFormat< 6 && data.getScore() < SCORE_TRHESHOLD) {
                continue
            } else {
                list.add(data)
            }
        }
        return if (list.size > 0) list else null
    }

    /**
     * Inner so that it can call filterResults on the enclosing detector. It adds the converted
     * results to the caller's list before releasing the latch.
     */
    private inner class Nv21DetectCallback constructor(
        private val latch: CountDownLatch,
        private val resultList: ArrayList<QrDetectResult>) : DetectCallBack {

        override fun onSuccess(results: ArrayList<DetectData>) {
            val filterResults: ArrayList<DetectData>? = filterResults(results)
            if (filterResults != null) {
                resultList.addAll(ResultConverter.toQrDetectResults(filterResults))
            }
            latch.countDown()
        }

        /**
         * A failure only releases the waiting caller, which then returns an empty list.
         */
        override fun onFailed() {
            latch.countDown()
        }
    }

    /**
     * Unlike the NV21 path, this callback applies no score filter and sends every detected item to
     * the Decoder.
     */
    private class SubjectDetectCallback constructor(private val latch: CountDownLatch,
                                                    private val context: Context,
                                                    private val list: java.util.ArrayList<DetectionResult?>) : DetectCallBack {

        override fun onSuccess(results: java.util.ArrayList<DetectData>) {
            for (result in results) {
                Decoder.getInstance().decode(context, result,
                    DecodeResultCallback(list, result)
                )
            }
            // The count-down follows issuing the decode calls, not their onResult callbacks.
            // Entries added by later callbacks can therefore arrive after detectQrForBitmap has
            // returned its list.
            latch.countDown()
        }

        override fun onFailed() {
            latch.countDown()
        }

        private class DecodeResultCallback(private val list: java.util.ArrayList<DetectionResult?>,
                                           private val data: DetectData) : DecodeCallBack {

            /**
             * The decode results themselves are unused. Each onResult call adds one
             * DetectionResult built from the original DetectData.
             */
            override fun onResult(decodeResults: ArrayList<QBarScanResult>) {
                list.add(ResultConverter.toDetectionResult(data))
            }

            /**
             * A failed decode adds nothing, so that code is missing from the returned list.
             */
            override fun onFailed() {}
        }
    }

    companion object {

        private const val TAG = "SingleSubjectDetector"

        /**
         * Score cut-off that filterResults applies to code formats 2 to 5.
         */
        private const val SCORE_TRHESHOLD = 0.6f
    }
}
