package com.oplus.scanner.other.bridge

import com.oplus.scanner.common.core.contract.Scanner

internal fun EmptyBridgeActivity.launchPic2Pdf(filePaths: ArrayList<String>) {
    // prepareLaunch runs before the start call, and the bridge is finished straight after.
    EmptyBridgeActivity.prepareLaunch(this)
    Scanner.startPic2Pdf(this, filePaths)
    finishAndRemoveTask()
}
