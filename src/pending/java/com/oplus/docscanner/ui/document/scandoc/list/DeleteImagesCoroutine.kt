/*
 * Deletes selected pages of a document: it logs the selection, fetches the matching image rows in
 * a child coroutine, then removes the rows and the files in parallel before updating the view
 * model. When the selection size equals the model's image count, the whole document is cleared
 * from the model; otherwise only the selected keys are removed. If no rows are found, nothing is
 * deleted and the model is left as it is. Any error is logged and rethrown.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import android.util.SparseArray
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.deleteImagesCoroutine(
    deleteList: SparseArray<String>,
    model: SydeNiaListViewModel,
    dbHelper: SydeNiaDBHelper,
    documentIdLocal: Long?
) {
    try {
        // For example, 5 selected of 5 images gives true, and 4 of 5 gives false.
        val isDeleteAll = (deleteList.size() == model.getImageCount())
        DocScannerLog.debug("SydeNiaListViewModel", "deleteImages: isDeleteAll=$isDeleteAll")
        for (i in 0 until deleteList.size()) {
            val key: Int = deleteList.keyAt(i)
            val obj: String = deleteList.valueAt(i)
            DocScannerLog.debug(
                "SydeNiaListViewModel",
                "deleteImages: key=$key value=$obj"
            )
        }
        val list = async {
            deleteListAsync(
                isDeleteAll, documentIdLocal, dbHelper, deleteList, model
            )
        }
        val imageDBList = list.await()
        for (imageDBData in imageDBList) {
            DocScannerLog.debug("SydeNiaListViewModel", "deleteImages: imageDBData=$imageDBData")
        }
        if (imageDBList.isEmpty()) return
        // Database rows and image files are removed concurrently
        val jobList = listOf<Job>(
            launch {
                deleteDBDataLaunch(imageDBList, dbHelper)
            },
            launch {
                deleteFileLaunch(imageDBList)
            }
        )
        // The model update waits until both deletion jobs have finished.
        jobList.joinAll()
        if (isDeleteAll) {
            model.deleteAllForModel(dbHelper, documentIdLocal)
        } else {
            model.deleteSelectedForModel(dbHelper, deleteList)
        }
    } catch (e: Throwable) {
        // Any failure is logged and rethrown. A failure before the model update leaves the
        // model unchanged.
        DocScannerLog.error(
            "SydeNiaListViewModel",
            "deleteImages: error = ${e.message}"
        )
        throw e
    }
}
