/*
 * Reads the apply-all flag of one document row and returns false when there is no cursor, no
 * matching row or no such column.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper

internal suspend fun queryIsApplyAll(
    documentIdLocal: Long?,
    dbHelper: SydeNiaDBHelper
): Boolean {
    var isApplyAll = false
    dbHelper.query(
        "documents", null,
        "_id = ?", arrayOf(documentIdLocal.toString()),
        null
    )?.use { cursor ->
        if (cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex("is_apply_all")
            if (columnIndex >= 0) {
                // Only a stored value of exactly 1 counts as true; 0 or any other integer leaves
                // the result false.
                isApplyAll =
                    (cursor.getInt(columnIndex) == 1)
            }
        }
    }
    DocScannerLog.debug("SydeNiaListViewModel", "importDocumentData: isApplyAll=$isApplyAll")
    return isApplyAll
}
