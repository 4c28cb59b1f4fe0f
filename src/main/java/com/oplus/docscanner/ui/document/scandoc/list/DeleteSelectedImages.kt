package com.oplus.docscanner.ui.document.scandoc.list

import android.util.SparseArray
import app.log.DocScannerLog
import app.util.check.SparseArrays
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteSelectedImages(
    deleteList: SparseArray<String>,
    model: SydeNiaListViewModel,
    helper: SydeNiaDBHelper
) {
    // Removes each selected image by its path, so every page after the first deleted one shifts
    // down. The list is changed on the main thread, where the screen reads and moves it.
    withContext(Dispatchers.Main) {
        SparseArrays.valueIterator(deleteList).forEach { value ->
            DocScannerLog.debug("SydeNiaListViewModel", "deleteImages: deleteList value=$value")
            model.imagePaths.remove(value)
        }
    }
    // SparseArray keys are sorted ascending, so this is the earliest deleted page; deleteList must
    // not be empty.
    val startPage = deleteList.keyAt(0)
    DocScannerLog.debug("SydeNiaListViewModel", "deleteImages: start=$startPage")
    var coverValue: String? = null
    // Renumbers pages from startPage through the new last index; null means nothing is left to
    // renumber.
    model.getIntervalImages(startPage, model.imagePaths.lastIndex)?.let { intervalImages ->
        model.updateImagePage(helper, intervalImages)
        // The first page changed, so the cover follows the new first image
        if (startPage == 0) coverValue = intervalImages[0]
    }
    // coverValue stays null unless page 0 was deleted, so the stored cover is otherwise left
    // unchanged.
    model.updateDocumentDB(helper, coverValue, model.imageCount)
    withContext(Dispatchers.Main) {
        model.importEnabledState.value = true
    }
}
