/*
 * Extension property whose getter builds a suspend lambda on each read; the lambda saves the
 * detection data through editDataManager on Dispatchers.IO and returns the DocumentInfo.
 */
package com.oplus.scanner.ui.document.dragsort

import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("unused")
private val DragSortFragment.saveDocumentInfo2: suspend (DetectDocumentData) -> DocumentInfo?
    get() = { detectDocumentData: DetectDocumentData ->
        withContext(Dispatchers.IO) {
            editDataManager.addEditItemForDocument(detectDocumentData)
        }
    }
