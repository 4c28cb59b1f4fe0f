/*
 * Predicts a maximum zoom value for scan results that came from the camera but carry no decoded
 * text, storing ScalerManager's estimate from each result's rectangle and size on that result. A
 * null or empty array fails with no output.
 */
package com.oplus.scanengine.detector

import android.content.Context
import com.oplus.scanengine.core.chain.AbstractChain
import com.oplus.scanengine.core.chain.ChainResultData
import com.oplus.scanengine.core.chain.ChainStateCode
import com.oplus.scanengine.common.data.QBarScanResult

class ZoomChain(context: Context) : AbstractChain<Array<QBarScanResult>>(context) {
  private companion object {
    private const val TAG = "ZoomChain"
  }

  override fun proceed(results: Array<QBarScanResult>?): ChainResultData<*> {
    return if (!results.isNullOrEmpty()) {
      results.forEach {
        if (it.isFromCamera && it.mShowResult.isEmpty())
          it.mMaxZoomValue = ScalerManager.predictScaledByRect(
              it.mRect, it.width, it.height
          )
      }
      ChainResultData(ChainStateCode.Success, results)
    } else {
      ChainResultData(ChainStateCode.Fail, null)
    }
  }
}
