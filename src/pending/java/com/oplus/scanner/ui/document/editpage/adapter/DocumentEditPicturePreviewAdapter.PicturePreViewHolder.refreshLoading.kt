/*
 * Hides the loading stub at once when the item is not loading, and shows it only after 500 ms of
 * loading.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import android.view.View
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditFileData
import kotlinx.coroutines.delay

private suspend fun DocumentEditPicturePreviewAdapter.PicturePreViewHolder.refreshLoading(
    itemData: DocumentEditFileData
) {
    if (itemData.loading.not()) {
        stubView.visibility = View.GONE
    } else {
        delay(500L)
        stubView.visibility = View.VISIBLE
    }
}
