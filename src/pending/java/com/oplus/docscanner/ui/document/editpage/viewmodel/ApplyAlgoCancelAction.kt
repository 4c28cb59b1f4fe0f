/*
 * Runs cleanup when invoked with a throwable or null: it resumes the waiting coroutine, cancels
 * the job and logs, then sends a DirectEditItem event for each visible item still marked loading.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import app.log.DocScannerLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

/**
 *
 * 应用算法被取消时的处理动作
 * @param job 当前运行的job
 * @param continuation 挂起协程的续体，用于恢复挂起的协程
 * @param viewModel 当前ViewModel实例
 */
class ApplyAlgoCancelAction(
    private val continuation: CancellableContinuation<Unit>,
    private val job: Job,
    private val viewModel: DocumentEditEffectViewModel,
) : (Throwable?) -> Unit {

    /**
     * 当捕获 [Throwable] 异常（包括取消异常）时，执行清理逻辑
     * 1. 立即恢复当前挂起的协程
     * 2. 取消当前 job
     * 3. 遍历所有文档项，为正在加载的项发送事件
     *
     * @param throwable 捕获到的异常（如 [kotlinx.coroutines.CancellationException]），可能为空
     */
    override fun invoke(throwable: Throwable?) {
        // Resumes with success, not with the throwable, so the suspended caller continues
        // normally.
        continuation.resumeWith(Result.success(Unit))
        job.cancel()
        DocScannerLog.info(
            "DocumentEditEffectViewModel",
            "cancel exception job $job",
        )

        val visibleItems = viewModel.documentEditDataManager.visibleItems
        val visibleItemsCount = visibleItems.size
        // The loop index is the item's position in visibleItems and goes into the event; items
        // whose data is null fail both checks and are skipped.
        for (index in 0 until visibleItemsCount) {
            if (visibleItems[index].second?.loading == true ||
                visibleItems[index].second?.isOperationToolLoading == true
            ) {
                viewModel.eventFlow.p(
                    DocumentEditEffectViewModel.DirectEditItem(
                        visibleItems[index].second,
                        index,
                    ),
                )
            }
        }
    }
}
