/*
 * Chain node that decodes one frame. It wraps the first FrameData's raw bytes, bitmap, region and
 * scores into DetectData, passes them to DecodeManager.decode and maps the outcome to a Success or
 * Fail state. On success, a missing decode image is replaced by the frame's own bitmap.
 */
package com.oplus.scanengine.decoder

import android.content.Context

import com.oplus.scanengine.core.chain.AbstractChain
import com.oplus.scanengine.core.chain.ChainResultData
import com.oplus.scanengine.core.chain.ChainStateCode
import com.oplus.scanengine.core.data.FrameData
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.tools.utils.LogUtils

/**
 * Description 解码节点
 */
class DecoderChain(context: Context) : AbstractChain<ArrayList<FrameData>?>(context) {
    /**
     * Only the first frame is decoded. A null or empty list gives Fail with a null output.
     */
    override fun proceed(frameDatas: ArrayList<FrameData>?): ChainResultData<QBarScanResult?> {
        val result: QBarScanResult?

        if (frameDatas.isNullOrEmpty()) {
            result = null
        } else {
            val frameData = frameDatas[0]
            // A ByteArrayEntity is built only when byteArray is non-null; otherwise null is passed
            // alongside the bitmap, rect, format and scores.
            result = DecodeManager.decode(DetectData(frameData.byteArray?.let { ByteArrayEntity(it, frameData.width, frameData.height) },
                frameData.bitmap, frameData.rect, frameData.codeFormat, frameData.score, frameData.blurScore))
        }

        val resultData = ChainResultData<QBarScanResult?>()
        // A decoded result with an empty mShowResult counts as Fail but is still put in output.
        if (null == result || result.mShowResult.isEmpty()) {
            resultData.state = ChainStateCode.Fail
        } else {
            if (null == result.decodeImg) {
                LogUtils.d(TAG, "use orig bitmap")
                // Reaching this line means result is non-null, which only happens in the else
                // branch above, so frameDatas holds at least one frame.
                result.decodeImg = frameDatas!![0].bitmap
            } else {
                LogUtils.d(TAG, "use zxing binary bitmap")
            }
            resultData.state = ChainStateCode.Success
        }
        resultData.output = result
        return resultData
    }

    companion object {
        private const val TAG = "DecodeChain"
    }
}
