/*
 * Applies edit effects to each listed edit item in priority order, then waits for all the
 * resulting save requests and returns the shared progress count with the total. For every item it
 * clears the old before/after files, merges the effect code into the item's algorithm choice, sets
 * the loading flag from a cache check, and updates the item's UI on the main thread before
 * launching an async request. All requests share one batch id and one counter.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import app.log.DocScannerLog

internal suspend fun DocumentEditEffectViewModel.saveAllEditFileSequence(
    position: Int,
    suffixUri: String,
    applyAllNew: Boolean,
    resumeOther: Boolean
): Pair<Int, Int> = coroutineScope {
        DocScannerLog.debug("DocumentEditEffectViewModel", "saveAllEditFile, start position $position")
        // Ref.IntRef gives the async requests one shared mutable count, starting at 0, so an empty
        // item list returns (0, 0).
        val processCount = Ref.IntRef()
        val editItems = documentEditDataManager.getEditItems()
        if (editItems.size <= 0) {
            DocScannerLog.error("DocumentEditEffectViewModel", "saveAllEditFile error size=${editItems.size}")
            return@coroutineScope Pair(processCount.element, 0)
        }
        val priorityIndex = buildPriorityList(suffixUri, position, applyAllNew, resumeOther)
        DocScannerLog.debug("DocumentEditEffectViewModel", "priorityIndex $priorityIndex")
        val totalCount = priorityIndex.size
        // Listeners get (0, totalCount) before any work starts; trySend does not suspend, and its
        // result is ignored.
        eventChannel.trySend(Pair(processCount.element, totalCount))
        val requests = arrayListOf<Deferred<Unit>>()
        val algorithmBatchId  = UUID.randomUUID().toString()
        val startTime = System.currentTimeMillis()
        priorityIndex.forEach { (i, iSuffixUri) ->
            val editItem = editItems.getOrNull(i)
            val editItemData = editItem?.second
            // Missing indexes or items without data are skipped, but they still count in
            // totalCount.
            if (editItem == null || editItemData == null) {
                DocScannerLog.warn("DocumentEditEffectViewModel", "editItem.second null")
                return@forEach
            }
            editItemData.beforeApplyFile = null
            editItemData.afterApplyFile = null
            val code = algorithmManagerLazy.value.getEffectCode(iSuffixUri)
            editItemData.choiceAlgo = mergeCode(editItemData.choiceAlgo, code)
            val fileInfo = editItemData.documentInfo
            // Only one_optimization starts from the source file; every other effect uses the
            // preprocessed file, whose name also keys the cache check.
            val srcFile = when(iSuffixUri) {
                "one_optimization" -> fileInfo?.srcFile
                else -> fileInfo?.preProcessFile
            }
            // originalImage never shows loading; other effects show loading only when no cached
            // result matches this file, code and repair tag.
            if(iSuffixUri == "originalImage") {
                editItemData.loading = false
            } else {
                val tag  = getEffectTagByCode(
                    editItemData.choiceAlgo)
                val rTag = tag?.let {algorithmManagerLazy.value.getRepairTagByToolTag(it)}
                val isCache = algorithmManagerLazy.value.isAlgorithmCached(
                    srcFile?.name,
                    code,
                    rTag
                )
                editItemData.loading = !isCache
            }
            withContext(Dispatchers.Main) {
                updateEditItemUi(editItemData, i, iSuffixUri)
            }
            val request = async { saveAllEditFileRequest(iSuffixUri, editItem, i, processCount, totalCount, algorithmBatchId) }
            requests.add(request)
        }
        DocScannerLog.debug("DocumentEditEffectViewModel", "saveAllEditFile, requests end")
        // If any request fails, awaitAll throws and the cost report below is skipped.
        requests.awaitAll()
        DocScannerLog.debug("DocumentEditEffectViewModel", "saveAllEditFile, end")
        val costTime = System.currentTimeMillis() - startTime
        reportSaveAllCost(suffixUri, algorithmBatchId, costTime)
        Pair(processCount.element, totalCount)
    }
