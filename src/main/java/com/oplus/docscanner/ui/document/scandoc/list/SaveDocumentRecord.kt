/*
 * Updates the documents row whose _id equals the model's documentId, always setting a fresh
 * modified time and setting cover_path and pages only when given.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import android.content.ContentValues
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper

internal suspend fun saveDocumentRecord(
    coverPath: String?,
    additionalPages: Int,
    helper: SydeNiaDBHelper,
    model: SydeNiaListViewModel
) {
    DocScannerLog.debug(
        "SydeNiaListViewModel",
        "updateDocumentDB: cover=$coverPath pageTotal=$additionalPages"
    )
    val values = ContentValues().apply {
        coverPath?.let { put("cover_path", it) }
        // A page count of zero or below is left out, so the stored pages value stays; for example,
        // 0 writes nothing and 3 writes 3.
        additionalPages.takeIf { it > 0 }?.let { put("pages", it) }
        put("modified", System.currentTimeMillis())
    }
    val result = helper.updateRows(
        "documents",
        "_id = ?",
        arrayOf("${model.documentId}"),
        values
    )
    DocScannerLog.debug("SydeNiaListViewModel", "updateDocumentDB: result = ${result.toInt()}")
}
