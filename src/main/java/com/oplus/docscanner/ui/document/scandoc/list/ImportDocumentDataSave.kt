/*
 * Passes imported image rows to the file cache, then reloads the edit manager's items; the reload
 * starts only after the import call returns.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.cache.importDocumentDB
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.scandoc.bean.ImageDBData

internal suspend fun saveImportedDocuments(dbList: List<ImageDBData>) {
    DocumentFileCacheManager.instance.importDocumentDB(dbList)
    DocumentEditDataManager.instance.loadEditItems()
}
