package com.oplus.scanner.other.bridge

import com.oplus.scanner.common.core.contract.Scanner

import java.io.File

/**
 * This does not finish the bridge; finishExcelEdit closes it separately.
 */
internal fun EmptyBridgeActivity.launchExcelEdit(file: File, array: IntArray) {
    Scanner.startExcelEdit(this, file, array, EmptyBridgeActivity.launchSource(this))
}
