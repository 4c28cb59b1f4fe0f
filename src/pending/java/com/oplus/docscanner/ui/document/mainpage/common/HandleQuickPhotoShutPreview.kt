/*
 * Clears the waiting-shutter flag and calls onQuickPhotoEndBridge first. Then the data goes to
 * setBorderData while previewRunning is true, or to handleQuickPhotoShutDocumentBridge when it is
 * false.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import app.log.DocScannerLog

internal suspend fun CommonDocumentMainPageFragment.handleQuickPhotoShutPreview(data: DocumentRectData) {
    DocScannerLog.debug(
        "CommonDocumentMainPageFragment", "quick photo shut, preview data waiting: $previewRunning"
    )
    setWaitingShutter(false)
    onQuickPhotoEndBridge()
    if (previewRunning) {
        setBorderData(data)
    } else {
        handleQuickPhotoShutDocumentBridge(data)
    }
}
