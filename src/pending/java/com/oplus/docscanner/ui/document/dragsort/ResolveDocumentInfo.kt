/*
 * Gets the DocumentInfo for detection data from editDataManager.processDocInfo and passes a null
 * result straight through.
 */
package com.oplus.docscanner.ui.document.dragsort

import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData

internal suspend fun DragSortFragment.resolveDocumentInfo(
    detectDocumentData: DetectDocumentData
): DocumentInfo? {
    return editDataManager.processDocInfo(detectDocumentData = detectDocumentData)
}
