/*
 * Writes a quick photo's processed image into the cache at dataIndex and refreshes the UI. It then
 * drops dataIndex from quickPhotoIndexes before calling onQuickPhotoEnd.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import com.oplus.docscanner.common.utils.TaskTimeLogger

internal suspend fun CommonDocumentMainPageFragment.quickPhotoCacheUpdate(
    dataIndex: Int,
    documentData: DetectDocumentData
) {
    TaskTimeLogger.logStart("quick photo update cache", "start dataIndex=$dataIndex")
    updateDocumentImage(documentData, true, dataIndex)
    TaskTimeLogger.logEnd("quick photo update cache", "finished dataIndex=$dataIndex")
    refreshDocumentUi(true)
    quickPhotoIndexes.remove(dataIndex)
    onQuickPhotoEnd()
}
