/*
 * Runs detection on a Bitmap or on NV21 frame data, sending QR requests to the shared Detector and
 * all other types to an ObjectDetectFeature. The QR paths block the caller: each holds a lock
 * shared by every instance, starts the asynchronous detector call, then waits on a latch for up to
 * two seconds while callbacks fill a list. A copy of that list is returned, so the caller never
 * holds the list the callbacks write to. Call release when done, which frees the object feature.
 */
package com.oplus.scanner.sdk.detect

import android.content.Context
import android.graphics.Bitmap
import app.geometry.ObjectInfo
import app.ocr.DetectResultMapper
import app.ocr.OcrLogger
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.decoder.DecodeCallBack
import com.oplus.scanengine.decoder.Decoder
import com.oplus.scanengine.detector.DetectCallBack
import com.oplus.scanengine.detector.Detector
import com.oplus.scanner.sdk.detect.feature.DetectNv21Data
import com.oplus.scanner.sdk.detect.feature.DetectType
import com.oplus.scanner.sdk.detect.feature.ObjectDetectFeature
import image.compress.BitmapCompressor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class SubjectDetector(private val context: Context) {
    companion object {
        /**
         * Lives in the companion, so QR detection is serialized across every SubjectDetector
         * instance, not just within one.
         */
        private val detectLock = ReentrantLock()
    }

    private val objectFeature by lazy { ObjectDetectFeature(context, DetectType.Object) }
    private val qrFeature by lazy { ObjectDetectFeature(context, DetectType.QR) }
    private val detector by lazy { Detector.instance }

    /**
     * Detect qr of bitmap.
     */
    private fun detectQrBitmap(bitmap: Bitmap): List<ObjectInfo> {
        val list = arrayListOf<ObjectInfo>()
        detectLock.lock()
        try {
            val countDown = CountDownLatch(1)
            detector.detect(context, bitmap, object : DetectCallBack {
                override fun onFailed() {
                    countDown.countDown()
                }

                override fun onSuccess(results: ArrayList<DetectData>) {
                    var i = 0
                    // The index passed to the mapper counts only decodes that produced a result,
                    // so if the first decode fails and the second succeeds, the second item gets
                    // index 0.
                    results.forEach { data ->
                        Decoder.getInstance()
                            .decode(context, data, object : DecodeCallBack {
                                override fun onFailed() {}

                                override fun onResult(decodeResults: ArrayList<QBarScanResult>) {
                                    // Results may arrive on another thread, so writes to the list
                                    // and the final copy both synchronize on it.
                                    synchronized(list) { list.add(DetectResultMapper.toBarcodeResult(data, i)) }
                                    ++i
                                }
                            })
                    }
                    // Counted down after every decode request has been issued, not after every
                    // decode result has arrived.
                    countDown.countDown()
                }
            })
            // Times out after 2000 ms with no error, so whatever the callbacks have added by then
            // is returned, possibly nothing.
            countDown.await(2000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            LogUtils.e("ScannerDetector", "qr bitmap detect error!")
        } finally {
            detectLock.unlock()
        }
        // A snapshot copy, so callbacks that arrive after the timeout cannot change the list the
        // caller receives.
        return synchronized(list) { ArrayList(list) }
    }

    /**
     * Detect qr of nv21.
     */
    private fun detectQrNv21(data: DetectNv21Data): List<ObjectInfo> {
        val list = arrayListOf<ObjectInfo>()
        val startTime = System.currentTimeMillis()
        detectLock.lock()
        try {
            val countDown = CountDownLatch(1)
            detector.detect(
                context,
                data.nv21,
                data.height,
                data.width,
                object : DetectCallBack {
                    override fun onFailed() {
                        countDown.countDown()
                    }

                    override fun onSuccess(results: ArrayList<DetectData>) {
                        // When filtering leaves nothing it returns null, so mapping is skipped and
                        // the list stays empty.
                        filterResults(results)?.let {
                            val mapped = DetectResultMapper.toBarcodeResults(it)
                            synchronized(list) { list.addAll(mapped) }
                        }
                        countDown.countDown()
                    }
                })
            countDown.await(2000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            LogUtils.e("ScannerDetector", "qr nv21 detect error!")
        } finally {
            detectLock.unlock()
        }
        val detected = synchronized(list) { ArrayList(list) }
        LogUtils.d(
            "ScannerDetector",
            "detect qr result count=${detected.size}, time=${System.currentTimeMillis() - startTime}"
        )
        return detected
    }

    /**
     * Detect image data of bitmap.
     */
    fun detectBitmap(detectBitmap: Bitmap, detectType: DetectType): Pair<List<ObjectInfo>, Int> {
        // The QR path reports 0 as the second value, since it has no count of its own from the
        // feature.
        if (detectType == DetectType.QR) {
            return Pair(detectQrBitmap(detectBitmap), 0)
        }
        val result = objectFeature.detect(null, BitmapCompressor(detectBitmap))
        result.first?.let {
            OcrLogger.logDebug("ScannerDetector", "detect bitmap result = ${it.size}")
            return Pair(it, result.second)
        }
        // When the feature returns no list, the result is an empty list but the feature's second
        // value is still passed on.
        return Pair(arrayListOf(), result.second)
    }

    /**
     * Detect image data of nv21.
     */
    fun detectNv21(detectNv21Data: DetectNv21Data, detectType: DetectType): List<ObjectInfo> {
        OcrLogger.logDebug("ScannerDetector", "detect nv21 type = $detectType")
        if (detectType == DetectType.QR) {
            return detectQrNv21(detectNv21Data)
        }
        // The frame data is given and the bitmap source is null, the reverse of the arguments in
        // detectBitmap.
        val result = objectFeature.detect(detectNv21Data, null).apply {
            first?.let { OcrLogger.logDebug("ScannerDetector", "detect nv21 result = ${it.size}") }
        }
        return result.first ?: arrayListOf()
    }

    fun release() {
        objectFeature.release()
    }

    /**
     * Drops low-score results of code formats 2..5; returns null when nothing is left.
     */
    fun filterResults(results: ArrayList<DetectData>): ArrayList<DetectData>? {
        val tempResults = arrayListOf<DetectData>()
        results.forEach {
            // The test is strict: format 3 at score 0.5 is dropped, format 5 at 0.6 is kept, and
            // format 1 at 0.1 is kept because the range check fails.
            if (it.codeFormat in 2..5 && it.score < 0.6f) {
                return@forEach
            }
            tempResults.add(it)
        }
        if (tempResults.size > 0) {
            return tempResults
        }
        return null
    }
}
