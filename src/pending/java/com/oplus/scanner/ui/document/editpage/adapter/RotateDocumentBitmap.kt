/*
 * Rotates one document by launching four child coroutines in a single scope. The children rotate
 * the source file, refresh the preview adapter, rotate the origin bitmap along with its points,
 * and rotate the edit bitmap. Once all four finish, the scope logs the total time and returns the
 * edit-bitmap result.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

suspend fun rotateDocument(
    documentInfo: DocumentInfo,
    documentEditPicturePreviewAdapter: DocumentEditPicturePreviewAdapter
): Bitmap? = coroutineScope {
    var bitmap: Bitmap? = null

    val startTime = System.currentTimeMillis()
    // The four rotation steps run in parallel and are awaited together below
    val jobs = mutableListOf<Job>()
    val job = launch { rotateSourceFile(documentInfo) }
    job.start()
    jobs.add(job)

    val job1 = launch { refreshPreview(documentEditPicturePreviewAdapter, documentInfo) }
    job1.start()
    jobs.add(job1)

    val job2 = launch { rotateOriginBitmap(documentInfo) }
    job2.start()
    jobs.add(job2)

    // Only this child's result is kept, and it is written into the captured variable.
    val job3 = launch { bitmap = rotateEditBitmap(documentInfo) }
    job3.start()
    jobs.add(job3)

    // Waiting here means bitmap is assigned before it is read. If any child throws, coroutineScope
    // cancels the others and rethrows.
    jobs.joinAll()
    LogUtils2.logDebug(
        "DocumentEditPicturePreviewAdapter",
        "rotateDocument cost " + (System.currentTimeMillis() - startTime) + "ms"
    )
    bitmap
}
