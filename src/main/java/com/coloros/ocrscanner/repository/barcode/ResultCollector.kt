/*
 * Bridges DecodeCallBack to a function: onResult hands the results to the sink, while onFailed
 * does nothing and leaves the sink uncalled.
 */
package com.coloros.ocrscanner.repository.barcode

import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.decoder.DecodeCallBack

internal class ResultCollector(
    private val sink: (ArrayList<QBarScanResult>) -> Unit,
) : DecodeCallBack {

    override fun onResult(results: ArrayList<QBarScanResult>) {
        sink(results)
    }

    override fun onFailed() = Unit
}
