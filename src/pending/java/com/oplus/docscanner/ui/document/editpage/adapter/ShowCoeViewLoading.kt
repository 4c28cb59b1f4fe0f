/*
 * Attaches the loading animation to a picture preview holder from inside a coroutine. It returns
 * early if the coroutine is cancelled, the holder is detached or the holder already owns the
 * animation. Otherwise it makes the holder the adapter's currentHolder, reusing the
 * DocumentCoeViewLoadingManager kept on the adapter or creating and storing a new one. The
 * animation targets the image view's current bounds, and its end callback passes cleanup to
 * endCoeViewLoading.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.RectF
import android.view.View
import com.oplus.docscanner.ui.document.editpage.manager.DocumentCoeViewLoadingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.log.DocScannerLog

private suspend fun CoroutineScope.showCoeViewLoading(
    holder: DocumentEditPicturePreviewAdapter.PicturePreViewHolder,
    adapter: DocumentEditPicturePreviewAdapter,
    bmp: Bitmap,
    colorSpace: ColorSpace?
) {
    ensureActive()
    // A negative adapterPosition means the holder is no longer bound, so its loading flag is
    // cleared and nothing is animated on a row that may be reused.
    if (holder.adapterPosition < 0) {
        DocScannerLog.w("DocumentEditPicturePreviewAdapter", "showCoeViewLoading: ViewHolder detached, skip")
        holder.setLoadingRunning(false)
        return
    }

    if (adapter.currentHolder == holder) {
        return
    }

    // When another holder owns the animation, bindCurrentHolder is called with this holder before
    // ownership moves to it.
    if (adapter.currentHolder != null) {
        adapter.bindCurrentHolder(holder)
    }

    // An existing shared manager is only re-attached when no holder currently owns it
    val coeManager = adapter.coeViewLoadingManager?.also { existingCoeManager ->
        if (adapter.currentHolder == null) {
            existingCoeManager.bindContainer(holder.itemView)
        }
    } ?: run {
        DocScannerLog.d("DocumentEditPicturePreviewAdapter", "showCoeViewLoading: Initializing shared CoeViewLoadingManager")
        DocumentCoeViewLoadingManager().also { newCoeManager ->
            newCoeManager.initCoeView(holder.itemView, colorSpace)
            adapter.coeViewLoadingManager = newCoeManager
        }
    }
    adapter.currentHolder = holder

    // The rectangle uses the image view's position inside its parent, as of its last layout.
    val targetRect = RectF(
        holder.scaleImageView.left.toFloat(),
        holder.scaleImageView.top.toFloat(),
        holder.scaleImageView.right.toFloat(),
        holder.scaleImageView.bottom.toFloat()
    )

    // Turning off clipping lets the animation draw past the container's padding and bounds.
    holder.loadingContainer.apply {
        clipChildren = false
        clipToPadding = false
        visibility = View.VISIBLE
    }

    coeManager.startLoadingAnimation(
        bmp = bmp,
        targetRect = targetRect,
        onHideViewsCallback = {
            holder.hideLoadingViews()
        },
        onEndCallback = {
            endCoeViewLoading(adapter, holder)
        }
    )
}
