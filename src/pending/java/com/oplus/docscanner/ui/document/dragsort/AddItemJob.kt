/*
 * Adds one scanned page for the drag-sort screen and reports the outcome through the continuation
 * rather than a return value. The bitmap goes through detection, then document-info resolution on
 * the IO dispatcher, then optional icon rendering. Each exit path resumes the continuation once: a
 * failed step yields FailedJob, and the end yields SuccessJob with the resolved DocumentInfo.
 */
package com.oplus.docscanner.ui.document.dragsort

import android.graphics.Bitmap
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

internal suspend fun DragSortFragment.addItemJob(
    srcBitmap: Bitmap?,
    continuation: CancellableContinuation<DragSortFragment.JobResult>,
    defaultRect: IntArray,
    isCrop: Boolean
) {
    DocScannerLog.debug(
        "DragSortFragment",
        "notifyAddedItem srcBitmap $srcBitmap"
    )
    // A null source bitmap fails at once, before any detection work.
    if (srcBitmap == null) {
        continuation.resume(DragSortFragment.JobResult.FailedJob)
        return
    }
    // Uses the rectified bitmap only when cropping, otherwise the source bitmap
    val detectDocumentData = docRectificationHelper.createDetectData(
        srcBitmap = srcBitmap,
        defaultRect = defaultRect
    )?.let {
        DetectDocumentData(
            it.sourceBitmap, it.renderIconBitmap,
            if (isCrop) it.rectifyBitmap else it.sourceBitmap, it.sourceArray
        )
    }
    // createDetectData returning null, for example when no document is found, ends the job as
    // FailedJob.
    if (detectDocumentData == null) {
        DocScannerLog.debug("DragSortFragment", "continuation.resume 1")
        continuation.resume(DragSortFragment.JobResult.FailedJob)
        return
    }
    val documentInfo = withContext(Dispatchers.IO) {
        resolveDocumentInfoAlt(detectDocumentData = detectDocumentData)
    }
    if (documentInfo == null) {
        DocScannerLog.error("DragSortFragment", "document info is null!")
        continuation.resume(DragSortFragment.JobResult.FailedJob)
        return
    }

    // Only when isPagerRestoreOf is true is the cache's change flag consumed and the icon
    // re-rendered; the rendered bitmap is discarded here.
    if (isPagerRestoreOf) {
        DocumentFileCacheManager.instance.consumeChanged()
        withContext(Dispatchers.IO) {
            renderItemBitmapAlt(
                detectDocumentData = detectDocumentData,
                documentInfo = documentInfo
            )
        }
    }
    // Resuming after the IO blocks means the caller gets SuccessJob only once rendering has
    // finished.
    DocScannerLog.debug("DragSortFragment", "continuation.resume 3")
    continuation.resume(DragSortFragment.JobResult.SuccessJob(documentInfo))
}
