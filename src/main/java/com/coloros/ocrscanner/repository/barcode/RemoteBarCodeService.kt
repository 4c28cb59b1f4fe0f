/*
 * Bound Android service that decodes QR codes from bitmaps for other processes through a
 * BarCodeRemoteService binder. Both binder methods pass the bitmap to scanBitmap. scanBitmap runs
 * the detector, hands the detected regions to the decoder, and collects the decoded results
 * through a ResultCollector into a local list. Only QR-code results with non-empty text become
 * BarCodeResult objects. recognizeBarCode returns the first of them or a NONE placeholder, and
 * recognizeBarCodes returns them all. Each call also caches the incoming bitmap on disk under one
 * fixed key.
 */
package com.coloros.ocrscanner.repository.barcode

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import android.text.TextUtils
import com.oplus.scanengine.common.data.BarcodeFormat
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.decoder.Decoder
import com.oplus.scanengine.detector.DetectCallBack
import com.oplus.scanengine.detector.Detector
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.utils.LogUtils2

class RemoteBarCodeService : Service() {
    @Synchronized
    private fun scanBitmap(bitmap: Bitmap): List<BarCodeResult> {
        // Only the collector's onResult sets this. It stays null if detection fails, the decoder
        // reports failure, or an exception is thrown, and the method then returns an empty list.
        var myBarCodeResultList: ArrayList<QBarScanResult>? = null
        try {
            val collector = ResultCollector { myBarCodeResultList = it }
            Detector.instance.detect(applicationContext, bitmap,
                object : DetectCallBack {
                    override fun onSuccess(arrayList: ArrayList<DetectData>) {
                        Decoder.getInstance().decode(applicationContext, arrayList, collector)
                    }

                    override fun onFailed() {
                        collector.onFailed()
                        LogUtils2.logError(TAG, "decodeNew detectCallBack onFailed")
                    }
                })
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "decodeNew ScanEngine processe error: ${e.message}")
        }

        // The list is read right after detect returns, so only results delivered to the collector
        // by then are included.
        val myBarCodeResults = ArrayList<BarCodeResult>()
        // A result is kept only if its text is non-empty and its type is QR_CODE; for example, a
        // non-QR barcode with text "123" is logged and dropped. A kept result gets the bitmap, the
        // text, the format both as a value and as a string, and the literal "5".
        myBarCodeResultList?.forEach { myBarCodeResult ->
            if (TextUtils.isEmpty(myBarCodeResult.mShowResult) ||
                myBarCodeResult.mScanType != BarcodeFormat.QR_CODE) {
                LogUtils2.logWarn(TAG, "code detect result is null or not qr code!")
            } else {
                myBarCodeResults.add(BarCodeResult(
                    bitmap, myBarCodeResult.mShowResult, myBarCodeResult.mScanType,
                    myBarCodeResult.mRect, myBarCodeResult.mScanType.toString(),
                    "5"))
            }
        }
        return myBarCodeResults
    }

    private val mBarCodeRemoteService = object : BarCodeRemoteService.Stub() {
        override fun recognizeBarCode(bitmap: Bitmap?): BarCodeResult? {
            LogUtils2.logDebug(TAG, "decode from direct")
            var myBarCodeResult: BarCodeResult? = null
            if (bitmap != null) {
                val barcodeList = scanBitmap(bitmap)
                if (barcodeList.isNotEmpty()) {
                    myBarCodeResult = barcodeList[0]
                }
            }
            LogUtils2.logDebug(TAG, "decodeImage result: $myBarCodeResult")
            // Here the bitmap is cached after scanning, while recognizeBarCodes caches it before
            // scanning; in both methods it is passed even when null.
            DiskCacheManager.instanceLazy().cacheBitmap("remote_bar_code", bitmap)
            // Callers never get null back: a null bitmap or no kept result yields a placeholder of
            // type NONE.
            return if (myBarCodeResult == null) BarCodeResult(null, BarCodeResult.Type.NONE, null, null) else myBarCodeResult
        }

        // Returns every kept result in the order the decoder delivered them; a null bitmap gives
        // an empty list.
        override fun recognizeBarCodes(bitmap: Bitmap?): MutableList<BarCodeResult?> {
            LogUtils2.logDebug(TAG, "decodeImages")
            DiskCacheManager.instanceLazy().cacheBitmap("remote_bar_code", bitmap)
            val result = ArrayList<BarCodeResult?>()
            if (bitmap != null) {
                val barcodeList = scanBitmap(bitmap)
                for (myBarCodeResult in barcodeList) {
                    result.add(myBarCodeResult)
                }
            }
            return result
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return mBarCodeRemoteService
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    companion object {
        private const val TAG = "RemoteBarCodeService"
    }
}
