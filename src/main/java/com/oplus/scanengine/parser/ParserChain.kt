/*
 * Turns one scan result into a ParsedResult through ParserManager and records the scan type for
 * statistics.
 */
package com.oplus.scanengine.parser

import android.content.Context
import com.oplus.scanengine.core.chain.AbstractChain
import com.oplus.scanengine.core.chain.ChainResultData
import com.oplus.scanengine.core.chain.ChainStateCode
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.parser.parsers.ParsedResult
import com.oplus.scanengine.tools.statistics.StatisticsData

class ParserChain(context: Context) : AbstractChain<QBarScanResult>(context) {
  override fun proceed(result: QBarScanResult?): ChainResultData<ParsedResult> {
    val resultData = ChainResultData<ParsedResult>(ChainStateCode.Success)
    // A null input skips parsing and statistics but still returns Success with a null output, so
    // callers must check the output rather than the state code.
    result?.let {
      resultData.output = ParserManager.parse(context, it)
      StatisticsData.setType(it.mScanType.toString())
    }
    return resultData
  }
}
