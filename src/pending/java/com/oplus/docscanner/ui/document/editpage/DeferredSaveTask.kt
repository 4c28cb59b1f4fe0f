/*
 * Runs applyFileData for one edit entry and pairs the result with the entry's index, so concurrent
 * results can be reordered afterwards.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData

class DeferredSaveTask(
    private val index: Int,
    private val activity: DocumentEditActivity,
    private val editData: DocumentEditFileData
) {
    suspend operator fun invoke(): Pair<Int, DocumentEditFileData?> {
        return index to activity.applyFileData(editData)
    }
}
