/*
 * Cancellation callback that resumes the stored continuation with CancelJob and then cancels the
 * paired job; the Throwable cause is only received, never read.
 */
package com.oplus.docscanner.ui.document.dragsort

import app.log.DocScannerLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlin.coroutines.resume

internal class AddItemCancelHandlerAlt(
    private val continuation: CancellableContinuation<DragSortFragment.JobResult>,
    private val job: Job
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        DocScannerLog.debug("DragSortFragment", "invokeOnCancellation")
        // The caller waiting on the continuation sees CancelJob, not an exception, before
        // job.cancel() runs.
        continuation.resume(DragSortFragment.JobResult.CancelJob)
        job.cancel()
    }
}
