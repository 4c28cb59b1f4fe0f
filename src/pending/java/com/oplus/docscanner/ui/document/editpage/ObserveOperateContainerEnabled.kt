/*
 * Applies an enable flag to the compare view and the fake flag, skipping both while
 * hasUnsavedChangesBridge reports true.
 */
package com.oplus.docscanner.ui.document.editpage

import app.log.DocScannerLog
import kotlinx.coroutines.delay

internal suspend fun DocumentEditActivity.observeOperateContainerEnabled(isEnable: Boolean) {
    DocScannerLog.d("DocumentEditActivity", "observeOperateContainerEnabled=$isEnable")
    if (!isEnable) {
        DocScannerLog.d("DocumentEditActivity", "observeOperateContainerEnabled LOADING_DELAY")
        // Only disabling is delayed, so the unsaved-changes check runs after the wait.
        delay(500)
    }
    if (hasUnsavedChangesBridge()) {
        DocScannerLog.d("DocumentEditActivity", "getOperateViewEnable isInAddItem return")
        return
    }
    visibleCompareViewBridge(isEnable)
    setFakeFalseBridge(isEnable)
}
