/*
 * Saves every edit entry that has document info, concurrently, and returns the successful results
 * in their original list order.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.log.DocScannerLog

private const val TAG = "DocumentEditActivity"

class SaveAllFilesTask(
    private val editDatas: List<DocumentEditFileData>,
    private val activity: DocumentEditActivity
) {
    suspend operator fun invoke(scope: CoroutineScope): List<DocumentEditFileData> {
        val start = System.currentTimeMillis()
        DocScannerLog.debug(TAG, "saveAllFileToExternalStorage start, count=${editDatas.size}")

        val deferredResults = mutableListOf<Deferred<Pair<Int, DocumentEditFileData?>>>()
        editDatas.forEachIndexed { index, data ->
            if (data?.documentInfo != null) {
                // index is the position in the full editDatas list, so skipped entries leave gaps
                // but the order is kept.
                deferredResults += scope.async { DeferredSaveTask(index, activity, data).invoke() }
            }
        }

        // Sorting by index restores input order, and failed saves (null) are dropped. Example:
        // three entries where the second has no info and the third fails return only the first,
        // and the log shows success=1.
        val results = deferredResults.awaitAll()
            .sortedWith(IndexPairComparator())
            .mapNotNull { it.second }

        val cost = System.currentTimeMillis() - start
        DocScannerLog.debug(TAG, "saveAllFileToExternalStorage finish, count=${editDatas.size}, success=${results.size}, duration=${cost}ms")
        return results
    }
}
