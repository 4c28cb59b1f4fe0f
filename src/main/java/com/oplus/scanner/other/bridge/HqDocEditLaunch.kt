/*
 * Starts document editing on the given paths with the PDF export flag and launch source, then
 * finishes the bridge's task.
 */
package com.oplus.scanner.other.bridge

import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.utils.PkgUtils

internal fun EmptyBridgeActivity.launchHqDocEdit(filePaths: ArrayList<String>, exportPdf: Boolean) {
    Scanner.startDocumentEdit(this, filePaths, exportPdf, PkgUtils.getLaunchSource(this))
    finishAndRemoveTask()
}
