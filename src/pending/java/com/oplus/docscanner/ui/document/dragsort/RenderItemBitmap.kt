/*
 * Produces a page icon by passing the detection data's originBitmap and the DocumentInfo to
 * createIconBitmap, returning its result, which may be null.
 */
package com.oplus.docscanner.ui.document.dragsort

import android.graphics.Bitmap
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData

internal suspend fun DragSortFragment.renderItemBitmap(
    detectDocumentData: DetectDocumentData,
    documentInfo: DocumentInfo
): Bitmap? {
    return createIconBitmap(detectDocumentData.originBitmap, documentInfo)
}
