/*
 * Stops the adapter's loading animation only if the given holder is the adapter's current one.
 * Otherwise, or when no manager is set, nothing happens.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditPicturePreviewAdapter.PicturePreViewHolder

internal suspend fun hideCoeViewLoadingIfCurrent(adapter: DocumentEditPicturePreviewAdapter, holder: PicturePreViewHolder) {
    if (adapter.currentHolder == holder) {
        adapter.coeViewLoadingManager?.stopLoadingAnimation()
    }
}
