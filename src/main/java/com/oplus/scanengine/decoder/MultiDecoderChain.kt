/*
 * Chain node that decodes every frame in a batch and returns all readable results, falling back to
 * the unreadable ones when nothing is read. Each call first initialises the zxing decoder and
 * resets the global StatisticsData, then decodes each frame through DecodeManager and tags each
 * result with its source and the QRCodeUtils state. When more than one code is read, each URL
 * result is queued for a response lookup through addHttpCache, deduplicated by the shared
 * httpList. The first failed result is sent to ReportManager.
 */
package com.oplus.scanengine.decoder

import android.content.Context
import android.graphics.Rect

import com.oplus.scanengine.DetectAndDecode
import com.oplus.scanengine.core.chain.AbstractChain
import com.oplus.scanengine.core.chain.ChainResultData
import com.oplus.scanengine.core.chain.ChainStateCode
import com.oplus.scanengine.core.data.FrameData
import com.oplus.scanengine.db.ScanEngineDBOperation
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.tools.statistics.StatisticsData
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.scanengine.tools.utils.io
import com.oplus.zxing.qrcode.QRCodeUtils

import java.util.Locale

/**
 * Description 解码节点
 */
class MultiDecoderChain(context: Context) :
    AbstractChain<ArrayList<FrameData>?>(context) {
    override fun proceed(frameDatas: ArrayList<FrameData>?): ChainResultData<Array<QBarScanResult>> {
        LogUtils.d(TAG, "proceed")
        val resultList = ArrayList<QBarScanResult>()
        val failList = ArrayList<QBarScanResult>()
        // Runs on every call, before any frame is decoded.
        DetectAndDecode.initZxingDecoder(context.assets)
        StatisticsData.resetAllData()
        var result: QBarScanResult?
        StatisticsData.setCodeImgOrg(frameDatas?.firstOrNull()?.bitmap)
        if (null != frameDatas) {
            for (frameData in frameDatas) {
                val decodeBeginTime = System.currentTimeMillis()
                result = DecodeManager.decode(DetectData(frameData.byteArray?.let { ByteArrayEntity(it, frameData.width, frameData.height) },
                    frameData.bitmap, frameData.rect, frameData.codeFormat, frameData.score, frameData.blurScore))
                // A null decode goes into neither list, so it is neither returned nor reported.
                if (null == result) {
                    continue
                }
                if (null == result.decodeImg) {
                    LogUtils.d(TAG, "use camera frame data")
                    result.decodeImg = frameData.bitmap
                } else {
                    LogUtils.d(TAG, "use zxing binary bitmap")
                }
                calculateDuring(frameData.rect, decodeBeginTime, result)
                result.isFromCamera = frameData.isFromCamera
                // Read from the shared QRCodeUtils object right after this frame's decode.
                result.currentState = QRCodeUtils.currentState
                if (result.mShowResult.isNotEmpty()) {
                    resultList.add(result)
                } else {
                    // Frame size is kept only on failed results.
                    result.width = frameData.width
                    result.height = frameData.height
                    failList.add(result)
                }
            }
        }

        // Lookups happen only when more than one code was read; a single readable result is never
        // cached. Each call runs inside an io block.
        if (resultList.size>1){
            for (qBarScanResult in resultList) {
                io {
                    addHttpCache(qBarScanResult)
                }
            }
        }

        // Only the first failure is reported, with its scan type and image, even when several
        // frames failed.
        if (!failList.isEmpty()) {
            ReportManager.reportDecodeFailed(
                context,
                failList[0].mScanType.toString(),
                failList[0].decodeImg
            )
        }
        // With no readable result, the statistics gathered during this call are cleared again.
        if (resultList.isEmpty()) {
            StatisticsData.resetAllData()
        }

        LogUtils.d(TAG, "proceed")
        // Example: with two frames, one read and one empty, results holds only the read one. With
        // both empty, the two failed results are returned and the state is still Success. The
        // state is Fail only when every decode returned null or frameDatas was null or empty.
        val results = if (!resultList.isEmpty()) {
            resultList.toTypedArray()
        } else {
            failList.toTypedArray()
        }
        val resultData = ChainResultData<Array<QBarScanResult>>()
        if (results.isEmpty()) {
            resultData.state = ChainStateCode.Fail
        } else {
            resultData.state = ChainStateCode.Success
        }
        resultData.output = results
        return resultData
    }

    private fun calculateDuring(
        rect: Rect?,
        decodeBeginTime: Long,
        result: QBarScanResult?
    ) {
    }

    private fun addHttpCache(result: QBarScanResult?) {
        // Null results and results with empty text are skipped.
        if (null == result || result.mShowResult.isEmpty()) {
            return
        }
        // For text starting with http in any letter case (for example HTTPS:), an existing
        // security-detection entry means no new lookup is made.
        if (result.mShowResult.lowercase(Locale.getDefault()).startsWith("http")) {
            val item = ScanEngineDBOperation.getInstance(context)
                .checkSecurityDetection(result.mShowResult)
            if (item != null) {
                return
            }
        }
        // Texts already in the URL router table, and texts not starting with http, are not looked
        // up.
        if (ScanEngineDBOperation.getInstance(context).checkUrlRouters(result.mShowResult) != null
            || !result.mShowResult.lowercase(Locale.getDefault()).startsWith("http")
        ) {
            return
        }
        // The check and the add happen under one lock, so concurrent calls for the same text
        // trigger only one checkResponse. The entry is added before the lookup and is not removed
        // in this class.
        synchronized(httpList){
            if (httpList.contains(result.mShowResult)){
                LogUtils.d(TAG, " The http is requested !!!")
                return
            }
            httpList.add(result.mShowResult)
        }
        ScanEngineDBOperation.getInstance(context).checkResponse(result.mShowResult)
    }

    companion object {
        private const val TAG = "DecodeChain"
        /**
         * Shared by all instances, guarded by synchronizing on itself, and holds every text ever
         * passed to checkResponse.
         */
        private val httpList = ArrayList<String>()
    }
}
