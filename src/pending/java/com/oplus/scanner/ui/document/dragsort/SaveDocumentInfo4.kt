/*
 * Function form of the save step: returns a suspend lambda that runs
 * editDataManager.addEditItemForDocument on Dispatchers.IO and yields its DocumentInfo, or null
 * when the manager returns null.
 */
package com.oplus.scanner.ui.document.dragsort

import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("FunctionName", "unused")
private fun DragSortFragment.`saveDocumentInfo-new`(): suspend (DetectDocumentData) -> DocumentInfo? {

    return { detectDocumentData: DetectDocumentData ->
        withContext(Dispatchers.IO) {
            editDataManager.addEditItemForDocument(detectDocumentData)
        }
    }
}
