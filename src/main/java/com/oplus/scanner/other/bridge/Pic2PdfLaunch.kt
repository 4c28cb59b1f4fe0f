package com.oplus.scanner.other.bridge

import com.oplus.scanner.common.core.contract.Scanner

internal fun EmptyBridgeActivity.launchPic2Pdf(filePaths: ArrayList<String>) {
    // The loading dialog is dismissed before the start call, and the bridge is finished straight after.
    dismissDialog()
    Scanner.startPic2Pdf(this, filePaths)
    finishAndRemoveTask()
}
