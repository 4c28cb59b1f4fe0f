/*
 * Suspend extension lambda that runs handlePagerRestore on the detection data's bitmap with the
 * given DocumentInfo, returning the resulting Bitmap or null.
 */
package com.oplus.scanner.ui.document.dragsort

import android.graphics.Bitmap
import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData

@Suppress("unused")
private val restorePagerBitmap2: suspend DragSortFragment.(
    DetectDocumentData,
    DocumentInfo
) -> Bitmap? = {
    detectDocumentData, documentInfo ->
    (detectDocumentData.bitmap).handlePagerRestore(documentInfo)
}
