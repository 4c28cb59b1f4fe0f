/*
 * Resets the shutter, stops the preview and clears the quick-photo, animating, waiting-shutter and
 * running flags.
 */
package com.oplus.docscanner.ui.document.mainpage.common

internal fun CommonDocumentMainPageFragment.quickPhotoPreviewEnd() {
    updateShutterButtonState(isProcess = false)
    stopCameraPreview()
    setQuickPhotoPending(false)
    setPreviewAnimating(false)
    setWaitingShutter(false)
    setPreviewRunning(false)
}
