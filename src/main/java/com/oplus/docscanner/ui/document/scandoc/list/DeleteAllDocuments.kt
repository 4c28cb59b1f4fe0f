/*
 * Deletes one document row by its local id through the helper and, only if that delete fails,
 * switches to the main thread to call resetDeleteAll with the model.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteAllDocuments(
    helper: SydeNiaDBHelper,
    documentIdLocal: Long,
    model: SydeNiaListViewModel
) {
    val deleteResult = helper.deleteDocumentsByIds(listOf(documentIdLocal))
    DocScannerLog.debug("SydeNiaListViewModel", "onAllDelete: deleteDocumentById=$deleteResult")
    if (deleteResult.isFailure) {
        withContext(Dispatchers.Main) {
            resetDeleteAll(model)
        }
    }
}
