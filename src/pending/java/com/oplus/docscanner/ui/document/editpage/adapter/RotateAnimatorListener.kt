/*
 * Waits for a rotation animation to end and then shows the rotated page. On end, it awaits the
 * shared deferred bitmap off the main thread, logs its size and refreshes the holder's target size
 * from the page file. It then switches to Main to show the result. The other callbacks do nothing.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import android.animation.Animator
import android.graphics.Bitmap
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditPicturePreviewAdapter.PicturePreViewHolder
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "DocumentEditPicturePreviewAdapter"

/**
 * The deferred is read through a mutable reference only when the animation ends, so whatever was
 * stored there after construction is what gets awaited.
 */
internal class RotateAnimatorListener(private val adapter: DocumentEditPicturePreviewAdapter,
                                      private val deferred: Ref.ObjectRef<Deferred<Bitmap?>?>,
                                      private val holder: PicturePreViewHolder,
                                      private val fileData: DocumentEditFileData,
                                      private val startPosition: Int?) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
        // If the adapter has no lifecycle scope, nothing is launched and the rotated bitmap is
        // never shown.
        adapter.lifecycleScope?.launch(Dispatchers.IO) {
            // An empty reference, or a deferred that yields null, passes null on to
            // showRotatedBitmap.
            val bitmap = deferred.element?.await()
            val width = bitmap?.width
            val height = bitmap?.height
            DocScannerLog.debug(TAG, "rotateBitmap width=${width} height=${height}")
            holder.refreshTargetWHOf(file = fileData.documentInfo.file)
            withContext(Dispatchers.Main) {
                showRotatedBitmap(
                    adapter = adapter,
                    startPosition = startPosition,
                    bitmap = bitmap,
                    holder = holder,
                    fileData = fileData
                )
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
