/*
 * Refines a captured document's borders with the preview scale factor, then builds detection data
 * from the source bitmap and those borders.
 */
package com.oplus.scanner.ui.translate

import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.ui.translate.common.DetectDocumentData
import com.oplus.scanner.ui.translate.common.ShutDocumentRectData

private suspend fun TranslateMainPageFragment.detectAndRectifyDocument(borderData: ShutDocumentRectData): DetectDocumentData? {
    // The scale is read on each call, so detection uses the preview's current scale.
    val scaleFactor = PreviewObservable.scaleFactor
    // When there is no source array, the borders stay null but are still passed to the helper.
    val optimizedBorders = borderData.sourceArray?.let {
        documentDetector.detectBorder(it, scaleFactor)
    }
    val documentData = docRectificationHelper.createDetectDataDefault(borderData.sourceBitmap, optimizedBorders)
    // A null result is logged and then returned, so the caller must treat it as a failed capture.
    if (documentData == null) {
        AppLog.logDebug("TranslateMainPageFragment", "documentData is null, shutDocument failed")
    }
    return documentData
}
