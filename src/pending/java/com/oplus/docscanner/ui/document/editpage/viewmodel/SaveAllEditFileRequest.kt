/*
 * Handles one item of a save-all pass. SaveAllEditFileRequest sends a SaveResultItem marked true
 * for a pair. The extension, holding a semaphore permit, compares the edit file's effect and
 * repair tags with the chosen ones. It then either reports an unchanged item on the main thread or
 * saves it, and afterwards bumps a shared counter and sends progress.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import app.log.DocScannerLog

/**
 * 保存全部编辑文件的请求中，发送保存结果事件的动作
 */
class SaveAllEditFileRequest(
    private val viewModel: DocumentEditEffectViewModel,
    private val editItem: Pair<String, DocumentEditFileData>,
    private val i: Int,
) {
    suspend fun run() {
        viewModel.eventFlow.send(
            DocumentEditEffectViewModel.SaveResultItem(
                true,
                editItem.second,
                i,
            ),
        )
    }
}

internal suspend fun DocumentEditEffectViewModel.saveAllEditFileRequest(
    iSuffixUri: String,
    editItem: Pair<String, DocumentEditFileData?>,
    i: Int,
    processCount: Ref.IntRef,
    totalCount: Int,
    algorithmBatchId: String
) {
    // The permit is held through the comparison, the save and the progress update, so other work
    // on the same semaphore waits.
    getEditSemaphore(iSuffixUri, editItem).withPermit {
        // A null item or choiceAlgo falls back to 0 before conversion.
        val choiceAlgo = toEffectTag(editItem.second?.choiceAlgo ?: 0)
        val tagTag = algorithmManagerLazy.value.getEffectTagFromFileName(
            editItem.second?.documentInfo?.editFile?.name
        )
        val repairTag = algorithmManagerLazy.value.getRepairTagFromFileName(
            editItem.second?.documentInfo?.editFile?.name
        )
        val repairCode = selectedAlgo
        // The edit file already carries the chosen effect and repair, so no new save is needed
        val isSame = tagTag == choiceAlgo && repairTag == repairCode
        if (isSame) {
            DocScannerLog.debug("DocumentEditEffectViewModel", "is same, emit result position $i result = true")
            editItem.second?.loading = false
            withContext(Dispatchers.Main) {
                emitSameEffectResult(editItem, i)
            }
        } else {
            saveEditResult(iSuffixUri, i, editItem.second, algorithmBatchId)
        }
        // The counter also counts skipped items; with totalCount 5, the third finished item sends
        // (3, 5).
        processCount.element++
        val event = Pair(processCount.element, totalCount)
        // trySend does not suspend, so a full channel drops this update instead of keeping the
        // permit held.
        eventChannel.trySend(event)
        if (!isSame) {
            DocScannerLog.debug("DocumentEditEffectViewModel", "saveAllEditFile, process:${processCount.element}," +
                    "$totalCount $iSuffixUri"
            )
        }
    }
}
