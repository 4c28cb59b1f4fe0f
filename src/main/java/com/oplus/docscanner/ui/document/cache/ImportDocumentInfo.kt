package com.oplus.docscanner.ui.document.cache

import com.oplus.docscanner.ui.document.scandoc.bean.ImageDBData
import kotlinx.coroutines.coroutineScope

/**
 * Creates a [DocumentInfo] from the given [dbData] and [fileId].
 *
 * @param dbData Database record of a document.
 * @param fileId File identifier used to resolve file paths.
 * @return The original list [index] paired with the created [DocumentInfo], which may be `null`.
 */
internal suspend inline fun DocumentFileCacheManager.importDocumentInfo(
    index: Int,
    dbData: ImageDBData,
    fileId: String
): Pair<Int, DocumentInfo?> {
    // The index is returned with the result so the caller can restore list order after concurrent
    // creation.
    return index to coroutineScope { importDocumentDB(this, dbData, fileId) }
}
