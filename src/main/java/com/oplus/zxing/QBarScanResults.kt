package com.oplus.zxing

import com.google.zxing.Result
import com.oplus.scanengine.common.data.BarcodeFormat
import com.oplus.scanengine.common.data.QBarScanResult

/**
 * A zxing decode result as the engine's scan result, under the format of the same name.
 */
fun Result.toQBarScanResult(): QBarScanResult {
    return QBarScanResult(text, BarcodeFormat.valueOf(barcodeFormat.name))
}
