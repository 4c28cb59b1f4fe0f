/*
 * Caches a detected document image and logs the time for the save and for the whole detection. It
 * then refreshes the document UI and scrolls the list to its last item.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import com.oplus.docscanner.common.utils.TaskTimeLogger

internal suspend fun CommonDocumentMainPageFragment.shutDocumentSaveCache(documentData: DetectDocumentData) {
    TaskTimeLogger.logStart("save cache", "start")
    addDocumentImageToCache(documentData, true)
    TaskTimeLogger.logEnd("save cache", "finished")

    TaskTimeLogger.logEnd("doc", "doc detect finished")
    refreshDocumentUi(true)
    documentRecyclerView.layoutManager?.scrollToPosition(documentAdapter.itemCount - 1)
}
