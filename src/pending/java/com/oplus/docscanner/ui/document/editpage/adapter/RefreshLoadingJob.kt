/*
 * Waits for the holder's image job and then, under holderMutex, shows or hides loading for
 * fileData. It does this only if the holder is still bound to itemId and the position is current.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import kotlinx.coroutines.sync.withLock

internal suspend fun DocumentEditPicturePreviewAdapter.PicturePreViewHolder.refreshLoadingJob(
    adapter: DocumentEditPicturePreviewAdapter,
    position: Int?,
    itemId: String,
    needLoading: Boolean,
    fileData: DocumentEditFileData,
) {
    imageJob?.join()
    holderMutex.withLock {
        val currentIndex = adapter.editDataManager.getCurrentIndex()
        // A null position skips the current-index check.
        if (position == null || position == currentIndex) {
            if (boundFileId == itemId) {
                if (needLoading) {
                    showCoeViewLoadingOf(fileData)
                } else {
                    suspendHideCoeViewLoading()
                }
            }
        }
    }
}
