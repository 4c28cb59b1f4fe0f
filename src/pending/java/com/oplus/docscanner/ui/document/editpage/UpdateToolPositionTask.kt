/*
 * Re-selects the effect tool for a page once it becomes current. It acts only when position
 * matches the view model's current index. If the page is restoring, loading, loading its operation
 * tool, or has a pending tool entry for its file id, the user's selection is kept and only the
 * operation state is refreshed. Otherwise the current file's edit code is mapped to an effect
 * index, pending state is cleared and that effect is selected.
 */
package com.oplus.docscanner.ui.document.editpage

import app.log.DocScannerLog

internal suspend fun updateToolPosition(activity: DocumentEditActivity, position: Int) {
    val effectViewModel = activity.effectViewModel
    val currentIndex = position
    val expectedIndex = activity.editViewModel.currentIndexLiveData.value
    // A null current index also returns here, so nothing runs until the view model holds an index.
    if (expectedIndex == null || currentIndex != expectedIndex) return
    // 恢复中、加载中或仍有待处理的工具位时不重算工具位
    val currentStateHolder = activity.dataManager.getCurrentPair()?.second
    val currentFileId = currentStateHolder?.documentInfo?.fileId
    val shouldPreserveUserSelection =
        activity.editViewModel.restoringLiveData.value == true ||
            currentStateHolder?.loading == true ||
            currentStateHolder?.isOperationToolLoading == true ||
            (currentFileId != null && effectViewModel.pendingToolMap.containsKey(currentFileId))
    if (shouldPreserveUserSelection) {
        DocScannerLog.debug(
            "DocumentEditActivity",
            "update tool pos skipped, restoring or loading"
        )
        activity.refreshOperationState()
        return
    }
    val mappedEffectIndex =
        effectViewModel.getFileEditCode(
            activity.dataManager.getCurrentPair()?.second?.documentInfo?.editFile
        )
    DocScannerLog.debug("DocumentEditActivity", "update tool pos $mappedEffectIndex")
    activity.editViewModel.clearPendingState()
    activity.updateEffectSelection(mappedEffectIndex, 0)
    activity.refreshOperationState()
}
