/*
 * Collects edit-effect events for the edit activity and applies each one to its page. Each event
 * is first matched by file id against the visible item at its position, so an event for a page
 * that has moved is dropped. A SuffixedEditItem marks the page busy and stores its suffix URI in
 * pendingToolMap under the file id. A SaveResultItem reads that entry, passes it to applyAlgorithm
 * and then removes it. A DirectEditItem clears the entry and, for the selected page, restores the
 * tool panel and selection state.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditEffectViewModel
import kotlinx.coroutines.flow.FlowCollector
import app.log.DocScannerLog

private class EffectPositionCollector(
    private val parent: DocumentEditActivity
) : FlowCollector<DocumentEditEffectViewModel.EditItem> {
    override suspend fun emit(value: DocumentEditEffectViewModel.EditItem) {
        val id = value.fileData?.documentInfo?.getFileId()
        DocScannerLog.debug("DocumentEditActivity", "position ${value.position}")
        // getOrNull keeps an out-of-range position from throwing; it gives a null current id,
        // which matches only when the event's id is also null.
        val dataItem = parent.dataManager.getVisibleItems().getOrNull(value.position)
        val currentId = dataItem?.second?.documentInfo?.getFileId()
        DocScannerLog.debug("DocumentEditActivity", "currentId $currentId id $id")
        // ignore results for a page that is no longer at this position
        if (currentId != id) {
            return
        }
        when (value) {
            is DocumentEditEffectViewModel.SaveResultItem -> {
                // applyAlgorithm receives the page position here.
                val fileId = value.position
                val item = value
                DocScannerLog.debug("DocumentEditActivity", "effect result position $fileId, success ${item.isSuccess}")
                // Read before removal so applyAlgorithm gets the URI stored by the earlier
                // SuffixedEditItem; this is null if nothing was stored or the id is null.
                val resultKey = id?.let { parent.effectViewModel.pendingToolMap[it] }
                parent.applyAlgorithm(fileId, item, resultKey)
                id?.let { parent.effectViewModel.pendingToolMap.remove(it) }
            }
            is DocumentEditEffectViewModel.SuffixedEditItem -> {
                parent.updateWidgetStatus(true, value.position)
                // Only the selected page's ready state is cleared; other pages just get their
                // widget status changed.
                if (parent.editViewModel.selectedPositionLiveData.value == value.position) {
                    parent.editViewModel.setReadyState(false)
                }
                id?.let { parent.effectViewModel.pendingToolMap.put(it, value.suffixUri) }
            }
            is DocumentEditEffectViewModel.DirectEditItem -> {
                DocScannerLog.debug("DocumentEditActivity", "CancelEditItemStatus position ${value.position}")
                parent.updateWidgetStatus(false, value.position)
                id?.let { parent.effectViewModel.pendingToolMap.remove(it) }
                // For unselected pages only the widget status and map entry are reset.
                if (parent.editViewModel.selectedPositionLiveData.value != value.position) {
                    return
                } else {
                    val selectedItem = parent.dataManager.getSelectedItem()?.second
                    // the tool state is only restored when the page is not busy
                    if ((selectedItem == null || !selectedItem.getLoading()) &&
                        (selectedItem == null || !selectedItem.isOperationToolLoading())
                    ) {
                        DocScannerLog.debug("DocumentEditActivity", "CancelEditItemStatus restore tool status")
                        // The algorithm choice and effect code are both worked out from the same
                        // edit file, so the panel and the selection stay consistent.
                        val choice = parent.effectViewModel.resolveChoiceAlgo(selectedItem?.documentInfo?.getEditFile())
                        selectedItem?.setChoiceAlgo(choice)
                        parent.refreshToolPanel()
                        parent.editViewModel.setReadyState(true)
                        parent.refreshOperationState()
                        val effectCode = parent.effectViewModel.getFileEditCode(selectedItem?.documentInfo?.getEditFile())
                        parent.editViewModel.allowFileSelectionOnce()
                        parent.updateEffectSelection(effectCode, 0)
                    }
                }
            }
        }
    }
}
