/*
 * Stores new page numbers for images inside a runInTransaction block. Each SparseArray key is a
 * page number and its value an image path matched against _data, and each matching images row gets
 * that page_num and a fresh modified time.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import android.content.ContentValues
import android.util.SparseArray
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper

internal fun updateImagePageRecords(dbHelper: SydeNiaDBHelper, intervalList: SparseArray<String>) {
    dbHelper.getDatabase().runInTransaction {
        // Entries are visited by index in ascending key order, so {2: a.jpg, 3: b.jpg} sets a.jpg
        // to page 2, then b.jpg to page 3.
        repeat(intervalList.size()) { index ->
            val key = intervalList.keyAt(index)
            val value = intervalList.valueAt(index)
            DocScannerLog.debug("SydeNiaListViewModel", "updateImagePage key=$key value=$value")
            ContentValues().apply {
                put("page_num", key)
                put("modified", System.currentTimeMillis())
            }.also { values ->
                val result = dbHelper.updateRowsSync(
                    "images",
                    "_data = ?",
                    arrayOf(value),
                    values
                )
                DocScannerLog.debug("SydeNiaListViewModel", "updateImagePage: result = $result")
            }
        }
    }
}
