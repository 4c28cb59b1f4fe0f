/*
 * Prunes cached documents to the paths kept by the preview screen and keeps the edit-page position
 * in range.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.util.Log

internal suspend fun CommonDocumentMainPageFragment.previewResultUpdate(paths: ArrayList<String>?) {
    Log.d("CommonDocumentMainPageFragment", "onResult:  count=${documentCacheManager.getDocumentCount()} , size=${paths?.size}")
    // Skips when paths is null or its size matches the cached count.
    if (paths == null || paths.size == documentCacheManager.getDocumentCount()) {
        return
    }

    documentCacheManager.retainDocumentWithPath(paths)
    val count = documentCacheManager.getDocumentInfos().size
    // Example: position 4 with 3 documents left becomes 2, the last index.
    if (editPageShowPosition >= count) {
        setEditPageShowPosition(count - 1)
    }
    refreshDocumentUi()
}
