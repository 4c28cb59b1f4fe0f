/*
 * Handles a shutter capture in document mode by scaling the tracked border to capture size and
 * building detection data from the captured bitmap. On failure it reports on the main thread and
 * clears the quick-photo pending flag. On success it shows the detected preview, then posts the
 * rectify animation, which maps the points into preview space.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.view.View
import app.log.DocScannerLog
import preview.PreviewListenerRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CommonDocumentMainPageFragment.shutDocumentTask(
    borderData: DocumentRectData,
    captureScale: Float,
) {
    val pointArr = borderData.getSourceArray()?.run {
        trackViewModel.scalePoints(
            this,
            captureScale
        )
    }
    // Set before detection; the failure branch below resets it to false.
    setQuickPhotoPending(true)
    val documentData = docRectificationHelper.createDetectDataDefault(
        borderData.getSourceBitmap(),
        pointArr
    )
    if (documentData == null || isDocumentFull()) {
        withContext(Dispatchers.Main) {
            onDetectFailed()
        }
        DocScannerLog.w("CommonDocumentMainPageFragment", "document detect error! $documentData")
        setQuickPhotoPending(false)
        return
    }
    withContext(Dispatchers.Main) {
        showDetectedPreview(documentData)
    }
    withContext(Dispatchers.Main) {
        // Posting runs the animation after work already queued on the main thread, so it follows
        // the preview shown above.
        documentRecyclerView.post {
            showRectifiedDocument(documentData)
        }
    }
}

private fun CommonDocumentMainPageFragment.showRectifiedDocument(documentData: DetectDocumentData) {
    trackRectView?.reset2()
    previewWidget?.visibility = View.VISIBLE
    val pointArr = transformTrackPoints(
        documentData.getSourceArray()?.let {
            // The factor is preview alpha divided by preview scale, so values 1.0 and 2.0 give
            // 0.5.
            trackViewModel.scalePoints(
                it,
                PreviewListenerRegistry.getPreviewAlpha() / PreviewListenerRegistry.getPreviewScale()
            )
        }
    )
    previewWidget?.startRectifyAnimation(
        pointArr,
        previewRotate = 0,
        previewRect,
        documentRecyclerViewRect,
        documentData.getRectifyBitmap()!!
    )
}
