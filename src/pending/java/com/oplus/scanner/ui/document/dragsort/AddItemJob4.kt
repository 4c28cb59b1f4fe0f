/*
 * Turns a source bitmap into a document edit item and reports the outcome through a cancellable
 * continuation rather than a return value. Corner data comes from docRectificationHelper and is
 * saved by editDataManager on the IO dispatcher. When readPagerRestore() is true, the pending
 * cache save is consumed and pager restore then runs on IO. Each return path resumes the
 * continuation once, with FailedJob or SuccessJob.
 */
package com.oplus.scanner.ui.document.dragsort

import android.graphics.Bitmap
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

private const val TAG = "DragSortFragment"

@Suppress("unused", "FunctionName")
private suspend fun DragSortFragment.`addItemJob-new`(
    srcBitmap: Bitmap?,
    continuation: CancellableContinuation<DragSortFragment.JobResult>,
    defaultRect: IntArray?,
    crop: Boolean,
) {
    LogUtils2.logDebug(TAG, "notifyAddedItem srcBitmap $srcBitmap")
    val addedBitmap = srcBitmap
    if (addedBitmap == null) {
        continuation.resume(DragSortFragment.JobResult.FailedJob)
        return
    }
    // defaultRect is passed as the corner pointer; a null result falls through to FailedJob below.
    val documentCorner = docRectificationHelper.createDetectData(addedBitmap, cornersFilePtr = defaultRect)
    val detectDocumentData = documentCorner?.let {
        DetectDocumentData(
            it.left,
            it.top,
            if (crop) {
                it.right
            } else {
                it.left
            },
            it.bottom
        )
    }
    if (detectDocumentData == null) {
        LogUtils2.logDebug(TAG, "continuation.resume 1")
        continuation.resume(DragSortFragment.JobResult.FailedJob)
        return
    }
    val documentInfo = withContext(Dispatchers.IO) {
        editDataManager.addEditItemForDocument(
            detectDocumentData,
        )
    }
    if (documentInfo != null) {
        // Restore finishes before the resume, so the caller only receives SuccessJob once the
        // restored page is handled.
        if (readPagerRestore()) {
            DocumentFileCacheManager.instance.consumePendingSave()
            withContext(Dispatchers.IO) {
                (detectDocumentData.bitmap).handlePagerRestore(documentInfo)
            }
        }
        LogUtils2.logDebug(TAG, "continuation.resume 3")
        continuation.resume(DragSortFragment.JobResult.SuccessJob(documentInfo))
    } else {
        // A null save result is reported as FailedJob, the same outcome as a missing bitmap or
        // missing corners.
        LogUtils2.logError(TAG, "document info is null!")
        continuation.resume(DragSortFragment.JobResult.FailedJob)
    }
}
