/*
 * Completion handler that, when invoked, resumes the held continuation with CancelJob and then
 * cancels the paired job. The waiting caller is resumed before the job is cancelled, and the cause
 * argument is ignored.
 */
package com.oplus.scanner.ui.document.dragsort

import com.oplus.scanner.common.utils.LogUtils2
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.Job
import kotlin.coroutines.resume

private const val TAG = "DragSortFragment"

@Suppress("unused")
private class CancelHandler2(
    private val continuation: CancellableContinuation<DragSortFragment.JobResult>,
    private val job: Job
) :
    CompletionHandler {

    override fun invoke(cause: Throwable?) {
        LogUtils2.logDebug(TAG, "invokeOnCancellation")
        continuation.resume(DragSortFragment.JobResult.CancelJob)
        job.cancel()
    }
}
