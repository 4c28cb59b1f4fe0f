/*
 * Starts Excel editing for the given file and int array, tagged with the bridge's launch source,
 * and leaves the bridge open.
 */
package com.oplus.scanner.other.bridge

import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.utils.PkgUtils

import java.io.File

internal fun EmptyBridgeActivity.launchExcelEdit(file: File, array: IntArray) {
    Scanner.startExcelEdit(this, file, array, PkgUtils.getLaunchSource(this))
}
