package com.oplus.docscanner.ui.document.editpage.adapter

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import image.BitmapHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.log.DocScannerLog

class DocumentEditPicturePreviewAdapter {

    private val TAG = "DocumentEditPicturePreviewAdapter"
    lateinit var scope: CoroutineScope
    lateinit var mutex: Mutex
    lateinit var context: Context
    var editDataManager: DocumentEditDataManager? = null

    /**
     * Holder for one preview page. It owns the image view and the delete button.
     */
    inner class PicturePreViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        lateinit var scaleImageView: ImageView
        lateinit var deleteButton: View

        /**
         * 删除按钮的显隐动画。
         * 使用成员变量保存，以便再次切换显隐时取消上一次的动画。
         */
        var deleteAnimator: ViewPropertyAnimator? = null

        /**
         * 是不是正在执行旋转动画。
         */
        private var rotationActive: Boolean = false

        fun setRotationActive(active: Boolean) {
            rotationActive = active
        }

        private var targetWidth: Int = 0
        private var targetHeight: Int = 0

        /** 控制删除标识的显示与隐藏。 */
        fun updateDeleteVisibility(visible: Boolean) {
            // 取消上一次的动画
            deleteAnimator?.cancel()
            val alpha = if (visible) 1f else 0f
            // 同时把 animator 暂存，方便后续对它调用 cancel()。
            deleteAnimator = deleteButton.animate().alpha(alpha)
                .setListener(HideOnAnimationEndListener(visible, this))
        }

        private suspend fun rotateDocumentOf(
            documentInfo: DocumentInfo
        ) : Bitmap? {
            // Decode on the IO dispatcher to keep file reading off the main thread.
            val bitmap = withContext(Dispatchers.IO) {
                ImageUtils.decodeFileSafely(
                    (documentInfo).editFile,
                    false,
                    null
                )
            }
            return bitmap
        }

        /**
         * 旋转指定的文件数据。
         *
         *  @param fileData 要旋转的文件数据。
         */
        fun dealRotate(fileData: DocumentEditFileData) {
            // 记录开始旋转时所在的位置
            val startPosition = editDataManager?.selectedIndex
            var deferred: Deferred<Bitmap?>? = null
            scope.launch {
                DocScannerLog.debug(TAG,"start rotate documentInfo")
                deferred = async {
                    rotateDocumentOf(fileData.documentInfo)
                }
            }
            scope.launch {
                val bitmap = deferred?.await()
                // Clear the busy flag as soon as the decode finishes, whether or not a bitmap was
                // produced.
                editDataManager?.setBusy(false)
                val currentPosition = editDataManager?.selectedIndex
                DocScannerLog.debug(TAG,"startPosition=$startPosition current=$currentPosition")
                // Only update the shared current bitmap if the selected page is still the one that
                // was selected when rotation started, so a result arriving after the user switches
                // pages does not replace the new page's bitmap.
                if (startPosition == editDataManager?.selectedIndex) {
                    BitmapHelper.updateCurrent(bitmap)
                }

                // Reset the view's rotation and scale to identity before showing the decoded
                // bitmap, so the view shows it with no leftover transform.
                scaleImageView.rotation = 0f
                scaleImageView.scaleX = 1f
                scaleImageView.scaleY = 1f

                fileData.rotating = false
                DocScannerLog.debug(TAG,"dealRotate setImageBitmap" +
                        " width=${bitmap?.width}" +
                        " height=${bitmap?.height} " )
                scaleImageView.setImageBitmap(bitmap)

                setRotationActive(false)

                updateDeleteVisibility(true)
                if (ScreenUtils2.isTabletDevice()) {
                    try {
                        val activity = context
                        if (activity is Activity) {
                            DocScannerLog.debug(TAG,"reset SCREEN_ORIENTATION_SENSOR")
                            // On tablets, hand orientation back to the sensor once rotation is
                            // done. Failures are only logged, since this is the last step and the
                            // image is already shown.
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR
                        }
                    } catch (t: Throwable) {
                        DocScannerLog.error(TAG,"requestedOrientation message = ${t.message}")
                    }
                }
            }
        }

        /**
         * 比较指定的文件。
         *
         * @param file 需要比较的 File。
         */
        fun dealCompare(file: File) {
            scope.launch {
                // Decoding under the shared mutex means holders using the same mutex decode one
                // file at a time.
                val bitmap = mutex.withLock {
                    runCatching {
                        // Skip the decode if the coroutine was already cancelled. runCatching
                        // turns that cancellation or any decode error into null, and then nothing
                        // is shown.
                        ensureActive()
                        ImageUtils.decodeFileSafely(file, false)
                    }.getOrNull()
                }
                val b = BitmapUtils2.resizeBitmap(bitmap, targetWidth, targetHeight)
                // View updates must run on the main thread.
                withContext(Dispatchers.Main) {
                    b?.let {
                        DocScannerLog.debug(TAG,"it===${it.width} ${it.height}")
                        scaleImageView.setCompareBitmap(it)
                    }
                }
            }
        }
        private inner class HideOnAnimationEndListener(
            private val visible: Boolean,
            private val holder: PicturePreViewHolder
        ) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit

            override fun onAnimationEnd(animation: Animator) {
                // Only a fade-out hides the button at the end. A fade-in leaves visibility
                // unchanged.
                if (!visible) {
                    holder.deleteButton.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationRepeat(animation: Animator) = Unit
        }
    }


}
