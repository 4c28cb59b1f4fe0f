/*
 * Loads a document's image rows in ascending page order and converts them through the view model;
 * returns null when the query gives no cursor.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import com.oplus.docscanner.ui.document.scandoc.bean.ImageDBData

internal suspend fun queryDbList(documentIdLocal: Long?, dbHelper: SydeNiaDBHelper, model: SydeNiaListViewModel): List<ImageDBData>? {
    dbHelper.query(
        "images", null,
        "document_id = ?", arrayOf(documentIdLocal.toString()),
        "page_num ASC"
    )?.let { cursor -> return model.queryImageList(cursor) }
    return null
}
