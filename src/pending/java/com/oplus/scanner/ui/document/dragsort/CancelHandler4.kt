/*
 * When invoked, this completion handler resumes the stored continuation with CancelJob first and
 * cancels the paired job second. Whatever cause is passed in is not examined.
 */
package com.oplus.scanner.ui.document.dragsort

import com.oplus.scanner.common.utils.LogUtils2
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.Job
import kotlin.coroutines.resume

private const val TAG = "DragSortFragment"

@Suppress("unused")
private class CancelHandler4(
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
