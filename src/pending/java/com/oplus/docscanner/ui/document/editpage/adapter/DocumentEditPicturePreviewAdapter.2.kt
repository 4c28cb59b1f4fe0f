package com.oplus.docscanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import android.view.View
import app.zaldavan.RotationUtils
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 图片预览页面适配器
 */
class DocumentEditPicturePreviewAdapter {

    companion object {
        private const val TAG = "DocumentEditPicturePreviewAdapter"
    }

    interface AnimationCallback {
        fun onAnimationStart()
        fun onAnimationEnd()
    }

    inner class PicturePreViewHolder {
        private fun hideLoadingViews(holder: PicturePreViewHolder) {
            holder.scaleImageView.visibility = View.INVISIBLE
            holder.tipContainer.visibility = View.INVISIBLE
        }

                private suspend fun CoroutineScope.rotateDocumentBlock(documentInfo: DocumentInfo): Bitmap? {
            val startTime = System.currentTimeMillis()
            val jobs = mutableListOf<Deferred<Unit>>()

            // 四个旋转任务并行执行，最后统一等待
            async {
                val startTime = System.currentTimeMillis()
                ImageUtils.rotateAndSaveImage(documentInfo.getPreProcessFile(), -90)
                DocScannerLog.debug(TAG, "rotateDocument rotate preProcessFile ${System.currentTimeMillis() - startTime}ms")
            }.run { start(); jobs.add(this) }

            async {
                this@DocumentEditPicturePreviewAdapter.algorithmManager.rotate(documentInfo.getFileId(), -90)
            }.run { start(); jobs.add(this) }

            async {
                val startTime = System.currentTimeMillis()
                // The size is read before the source file is rotated, so the points are mapped
                // using the pre-rotation width and height. A null size is passed as 0 and 0.
                val size = BitmapUtils2.getBitmapSize(documentInfo.getSrcFile())
                ImageUtils.rotateAndSaveImage(documentInfo.getSrcFile(), -90)
                documentInfo.setSourceArray(
                    RotationUtils.rotateIntPoints(
                        documentInfo.getSourceArray(),
                        -90,
                        size?.first ?: 0,
                        size?.second ?: 0
                    )
                )
                DocScannerLog.debug(TAG, "rotateDocument rotate origin bitmap ${System.currentTimeMillis() - startTime}ms")
            }.run {
                start()
                jobs.add(this)
            }

            var resultBitmap: Bitmap? = null
            // resultBitmap is set inside this job and read only after awaitAll, so the caller gets
            // the rotated edit bitmap, or null if rotateAndSaveImage returns null.
            async {
                val startTime = System.currentTimeMillis()
                resultBitmap = ImageUtils.rotateAndSaveImage(documentInfo.getEditFile(), -90)
                DocScannerLog.debug(TAG, "rotateDocument rotate edit bitmap ${System.currentTimeMillis() - startTime}ms")
            }.run { start(); jobs.add(this) }

            // Returns only after all four jobs have finished. An exception from any job is
            // rethrown here, so the bitmap is never returned after a partial rotation.
            jobs.awaitAll()
            DocScannerLog.debug(TAG, "rotateDocument cost ${System.currentTimeMillis() - startTime}ms")
            return resultBitmap
        }

        // Class that handles the loading started callback
        private inner class LoadingStartedCallback(
            private val adapter: DocumentEditPicturePreviewAdapter,
            private val holder: PicturePreViewHolder
        ) : Function0<Unit> {
            override fun invoke() {
                DocScannerLog.debug(TAG, "showCoeViewLoading: loading animation started successfully")

                val currentEditPosition = adapter.editDataManager.getCurrentPosition()
                // The loading state continues only while this holder is both at the current edit
                // position and the adapter's current holder. Otherwise the loading view is dropped
                // and the image and tip are shown at once.
                val isCurrentHolderValid = holder.adapterPosition == currentEditPosition &&
                        adapter.currentHolder == holder
                if (isCurrentHolderValid) {
                    // Hide image view and tip container after brief delay
                    holder.scaleImageView.postDelayed({
                        hideLoadingViews(holder)
                    }, 50)
                    // onAnimationStart fires right away, about 50 ms before the image and tip are
                    // hidden.
                    adapter.animationCallback?.onAnimationStart()
                } else {
                    holder.loadingContainer.visibility = View.GONE
                    holder.scaleImageView.visibility = View.VISIBLE
                    holder.tipContainer.visibility = View.VISIBLE
                }
            }
        }

        // Class that handles the loading ended callback
        private inner class LoadingEndedCallback(
            private val adapter: DocumentEditPicturePreviewAdapter,
            private val holder: PicturePreViewHolder
        ) : Function0<Unit> {
            override fun invoke() {
                DocScannerLog.debug(TAG, "showCoeViewLoading: loading animation ended")
                // Clearing currentHolder first means a later start callback for this holder fails
                // the check in LoadingStartedCallback and restores the image instead of hiding it.
                adapter.currentHolder = null
                holder.loadingContainer.visibility = View.GONE
                adapter.animationCallback?.onAnimationEnd()
                holder.scaleImageView.visibility = View.VISIBLE
                holder.tipContainer.visibility = View.VISIBLE
            }
        }
    }
}
