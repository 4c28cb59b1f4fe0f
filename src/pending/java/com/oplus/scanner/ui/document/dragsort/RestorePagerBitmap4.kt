/*
 * Function form of the pager restore step: each call returns a suspend lambda that runs
 * handlePagerRestore on the detection bitmap in the caller's context, with no dispatcher switch.
 */
package com.oplus.scanner.ui.document.dragsort

import android.graphics.Bitmap
import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData

@Suppress("unused", "FunctionName")
private fun DragSortFragment.`restorePagerBitmap-new`(): suspend (
    DetectDocumentData,
    DocumentInfo
)
-> Bitmap? {

    return { detectDocumentData: DetectDocumentData,
        documentInfo: DocumentInfo
        ->
        (detectDocumentData.bitmap).handlePagerRestore(documentInfo)
    }
}
