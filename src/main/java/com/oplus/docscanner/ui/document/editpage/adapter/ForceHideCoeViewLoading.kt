/*
 * Under the holder's mutex, releases the holder's coe view and then tells the adapter's animation
 * callback, if one is set, that the animation has ended.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditPicturePreviewAdapter.PicturePreViewHolder
import kotlinx.coroutines.sync.withLock

internal suspend fun forceHideCoeViewLoading(holder: PicturePreViewHolder, adapter: DocumentEditPicturePreviewAdapter) {
    holder.holderMutex.withLock {
        holder.releaseCoeView()
        adapter.animationCallback?.onAnimationEnd()
    }
}
