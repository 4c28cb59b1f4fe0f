package com.oplus.scanengine.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.scanengine.common.data.BarcodeFormat
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.settings.DecodeSettings
import com.oplus.scanengine.common.utils.BitmapUtil
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.runNotUi
import com.oplus.scanengine.decode.AlgorithmDecoder
import kotlin.LazyThreadSafetyMode

/**
 * Private constructor: the only instance is the lazy, synchronized `instance`. Every public
 * overload ends in the list overload.
 */
class Decoder private constructor() {
    companion object {
        const val TAG = "Decoder"

        /**
         * A singleton instance of the class
         */
        val instance: Decoder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LogUtils.d(TAG, "Decoder instance")
            Decoder()
        }

        @JvmName("obtainInstance")
        fun getInstance(): Decoder = instance
    }

    /**
     * Decode data.
     *
     * @param context  Caller context.
     * @param bitmap   Data to be decoded in Bitmap format.
     * @param rect     Rectangle region in Bitmap to be decoded.
     * @param callBack Callback after decoding, which reports by concurrent thread.
     */
    fun decode(context: Context, bitmap: Bitmap, rect: Rect, codeFormat: Int, callBack: DecodeCallBack) {
        LogUtils.d(TAG, "decode")
        val list = ArrayList<DetectData>()
        list.add(DetectData(null, bitmap, rect, codeFormat))
        decode(context, list, callBack)
    }

    /**
     * Decode data.
     *
     * @param context  Caller context.
     * @param byteArray Data to be decoded in ByteArray format.
     * @param width    Width of ByteArray to be decoded.
     * @param height   Height of ByteArray to be decoded.
     * @param rect     Rectangle region in Byte to be decoded.
     * @param codeFormat Define which decoder to handle.
     * @param callBack Callback after decoding, which reports by concurrent thread.
     */
    fun decode(
        context: Context,
        byteArray: ByteArray,
        width: Int,
        height: Int,
        rect: Rect,
        codeFormat: Int,
        callBack: DecodeCallBack
    ) {
        // Wrapping the bytes runs inside runNotUi. An exception thrown here reports onFailed, not
        // an ERROR_FORMAT result, and nothing reaches the list overload.
        runNotUi {
            LogUtils.d(TAG, "decode byteArray, width:$width, height:$height, rect:$rect")
            try {
                var list = ArrayList<DetectData>()
                val entity = ByteArrayEntity(byteArray, width, height)
                list.add(DetectData(entity, null, rect, codeFormat))
                decode(context, list, callBack)
            } catch (e: Exception) {
                LogUtils.e(TAG, "yuv2Bitmap error :${e.message}")
                callBack.onFailed()
            }
        }
    }

    /**
     * Decode data.
     *
     * @param context  Caller context.
     * @param data     Data to be decoded.
     * @param callBack Callback after decoding, which reports by concurrent thread.
     */
    fun decode(context: Context, data: DetectData, callBack: DecodeCallBack) {
        LogUtils.d(TAG, "decode single")
        var list = ArrayList<DetectData>()
        list.add(data)
        decode(context, list, callBack)
    }

    /**
     * Decode data.
     *
     * @param context  Caller context.
     * @param list     Data to be decoded in List format.
     * @param callBack Callback after decoding, which reports by concurrent thread.
     */
    fun decode(context: Context, list: ArrayList<DetectData>, callBack: DecodeCallBack) {
        runNotUi {
            LogUtils.d(TAG, "decode list")
            val scanResultList = ArrayList<QBarScanResult>()
            // An empty input still produces exactly one ERROR_FORMAT result, so the callback
            // always fires once with a non-empty list.
            if (list.size == 0) {
                LogUtils.e(TAG, "decode list size == 0")
                val scanResult = QBarScanResult(BarcodeFormat.ERROR_FORMAT)
                scanResultList.add(scanResult)
                callBack.onResult(scanResultList)
                return@runNotUi
            }
            // Engine setup happens on every call, before any item is checked. The rectifier is set
            // up only while DecodeSettings.tryHarderDecode is set.
            if (AlgorithmDecoder.isLoaded()) AlgorithmDecoder.initZxingDecoder(context.applicationContext.assets)
            if (DecodeSettings.INSTANCE.tryHarderDecode && AlgorithmDecoder.isLoaded()) {
                AlgorithmDecoder.initCodeRectifier(context.applicationContext.assets)
            }
            for (data in list) {
                LogUtils.d(TAG, "data: $data")
                // Each input item yields exactly one result, in input order. Invalid data and
                // decode exceptions both map to ERROR_FORMAT, so the results line up
                // index-for-index with the input.
                val scanResult = if (!checkDetectData(data)) {
                    LogUtils.d(TAG, "checkData false")
                    QBarScanResult(BarcodeFormat.ERROR_FORMAT)
                } else {
                    try {
                        DecodeManager.decode(data) ?: QBarScanResult(BarcodeFormat.ERROR_FORMAT)
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "decode error :${e.message}")
                        QBarScanResult(BarcodeFormat.ERROR_FORMAT)
                    } catch (e: UnsatisfiedLinkError) {
                        LogUtils.e(TAG, "decode native error :${e.message}")
                        QBarScanResult(BarcodeFormat.ERROR_FORMAT)
                    }
                }
                // Route type and source bitmap are copied onto error results too. decodeImg stays
                // null for byte-array input.
                scanResult.wxRouteType = data.wxRouteType
                scanResult.decodeImg = data.originBitmap
                scanResultList.add(scanResult)
            }
            callBack.onResult(scanResultList)
        }
    }

    /**
     * Check if data is valid.
     *
     * @param data Data to be check.
     * @return Whether data is valid.
     */
    private fun checkDetectData(data: DetectData): Boolean {
        //1 check bitmap
        if (data.originBitmap == null && data.byteEntity == null) {
            LogUtils.e(TAG, "checkData, bitmap and byte are null")
            return false
        }
        if (data.originBitmap != null && data.byteEntity != null) {
            LogUtils.e(TAG, "checkData, bitmap and byte are not null")
            return false
        }
        // The checks above leave exactly one source set, so the canvas size comes from that source
        // alone.
        var canvasWidth = 0
        var canvasHeight = 0
        data.originBitmap?.let {
            canvasWidth = it.width
            canvasHeight = it.height
        }
        data.byteEntity?.let {
            canvasWidth = it.width
            canvasHeight = it.height
        }
        //2 check rect
        if (data.rect.left <= canvasWidth
            && data.rect.right >= 0
            && data.rect.width() in 1..canvasWidth
            && data.rect.top <= canvasHeight
            && data.rect.bottom >= 0
            && data.rect.height() in 1..canvasHeight
            && data.codeFormat <= 5
        ) {
            // The rect only needs to overlap the canvas or touch its edge, with width and height
            // from 1 to the canvas size, and codeFormat at most 5. For example, on a 100x80
            // canvas, (-10,0,50,40) passes and is then resized to the canvas. data.rect is
            // replaced in place.
            data.rect = BitmapUtil.resizeRect(data.rect, canvasWidth, canvasHeight)
            return true
        }
        LogUtils.e(TAG, "checkData, rect is error")
        return false
    }

    /**
     * Set whether to support the try-harder mode.
     *
     * @param tryHarder Whether to support the try-harder mode.
     */
    fun initForOcrScanner(tryHarder: Boolean = true, tryFarthest: Boolean = true) {
        // These are global settings read by every later decode call. tryHarder also makes each
        // decode set up the rectifier.
        DecodeSettings.INSTANCE.apply {
            tryHarderDecode = tryHarder
            tryFarthestDecode = tryFarthest
        }
    }
}
