/*
 * Chain step that runs code detection on a frame through the ImageDetector singleton. It reports
 * Success with the per-box frames, or Fail with null, and adds the elapsed time to QRCodeUtils'
 * success or failure list.
 */
package com.oplus.scanengine.detector

import android.content.Context

import com.oplus.scanengine.core.chain.AbstractChain
import com.oplus.scanengine.core.chain.ChainResultData
import com.oplus.scanengine.core.chain.ChainStateCode
import com.oplus.scanengine.core.data.FrameData
import com.oplus.zxing.qrcode.QRCodeUtils

class ObjectDetectChain(context: Context) : AbstractChain<FrameData>(context) {

    override fun proceed(data: FrameData?): ChainResultData<*> {
        val begin = System.currentTimeMillis()
        // A null frame, a missing context, failed detector setup or zero boxes all produce null
        // and count as a failure.
        val detectedFrames = if (data != null && context != null)
            ImageDetector.get()?.detectImageByBitmap(context, data) else null

        // record the detection time in milliseconds
        return if (detectedFrames != null) {
            QRCodeUtils.getRecognizeSuccessfulDuring().add((System.currentTimeMillis() - begin).toInt())
            ChainResultData(ChainStateCode.Success, detectedFrames)
        } else {
            QRCodeUtils.getRecognizeFailDuring().add((System.currentTimeMillis() - begin).toInt())
            ChainResultData<ArrayList<FrameData>>(ChainStateCode.Fail, null)
        }
    }

    private companion object {
        private const val TAG = "ObjectDetectChain"
    }
}
