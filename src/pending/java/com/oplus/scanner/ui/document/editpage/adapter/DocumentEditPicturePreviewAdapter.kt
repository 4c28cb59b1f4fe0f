package com.oplus.scanner.ui.document.editpage.adapter

import android.animation.Animator
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.LogUtils
import com.oplus.scanner.common.utils.isSOrLater
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditFileData
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * 文档扫描模块预览模式adapter
 */
class DocumentEditPicturePreviewAdapter {

    inner class PicturePreViewHolder(view: View) {

        /**
         * 图片视图容器
         */
        private val imageView: ScaleImageView

        /**
         * 删除按钮
         */
        private val deleteButton: ImageButton

        /**
         * 图片视图容器包裹布局
         */
        private val containerLayout: FrameLayout

        /**
         * 加载过图片的状态标识
         */
        private var scaled = false

        /**
         * 拍照图片目标加载的宽度
         */
        private var targetWidth = -1

        /**
         * 拍照图片目标加载的高度
         */
        private var targetHeight = -1

        init {
            containerLayout = view.findViewById<FrameLayout>(R.id.container_layout)
            imageView = containerLayout.findViewById<ScaleImageView>(R.id.document_item_image_view)
            deleteButton = view.findViewById<ImageButton>(R.id.delete_button)
        }

        /**
         * @param file 原始图
         * @return 原始图
         */
        private suspend fun fetchBitmap(
            file: File
        ): Bitmap? {

            return BitmapFactory.decodeFile(file.absolutePath)

        }

        /**
         * 加载对比图，按目标大小缩放后交给图片视图
         *
         * @param file 原始图
         */
        fun dealCompare(file: File) {
            lifecycleOwner?.launch {
                // The mutex lets only one decode run at a time, and runCatching turns any decode
                // failure into null.
                val bitmap = mutex.withLock {
                    runCatching {
                        ensureActive()
                        fetchBitmap(file)
                    }.getOrNull()
                }
                // targetWidth and targetHeight stay -1 until computeTargetSize has run. A null
                // result from scaleBitmap skips setCompareBitmap.
                BitmapUtils.scaleBitmap(bitmap, targetWidth, targetHeight)?.let {
                    LogUtils.debug(TAG, "it===" + it.width + " " + it.height)
                    imageView.setCompareBitmap(it)
                }
            }
        }

        /**
         * The Deferred is stored in the shared ref so that RotateEndListener can await the same
         * rotation. It runs in the receiver scope.
         */
        fun CoroutineScope.startRotate(deferred: Ref.ObjectRef<Deferred<Bitmap?>?>, fileData: DocumentEditFileData) {
            LogUtils.debug(TAG,"start rotate documentInfo")
            deferred.element = async {
                rotateDocumentBitmap(
                    fileData.documentInfo
                )
            }
        }

        /**
         * 获取加载图片目标大小
         *
         * @param file
         */
        private suspend fun computeTargetSize(file: File) {
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds, only the image dimensions are read and no pixel memory is
            // allocated. If decoding fails, outWidth and outHeight are -1.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.path, options)
            targetWidth = options.outWidth
            targetHeight = options.outHeight
        }

        /**
         * 旋转动画结束后显示旋转结果并恢复视图状态
         */
        private inner class RotateEndListener(
            private val adapter: DocumentEditPicturePreviewAdapter,
            private val deferred: Ref.ObjectRef<Deferred<Bitmap?>?>,
            private val holder: PicturePreViewHolder,
            private val fileData: DocumentEditFileData,
            private val startPosition: Int
        ) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                adapter.lifecycleOwner?.launch {
                    // This waits for the rotation started by startRotate. The bitmap is null if no
                    // rotation was started.
                    val bitmap = deferred.element?.await()
                    val file = fileData.documentInfo.preProcessFile
                    // The target size is recomputed from the preprocessed file, so later compare
                    // images are scaled to the rotated dimensions.
                    holder.computeTargetSize(file)
                    adapter.documentEditDataManager.setRotating(false)
                    LogUtils.debug(TAG,"startPostion=$startPosition current=${adapter.documentEditDataManager.currentPosition()}")
                    // DetectTemp gets the bitmap only if the selected page has not changed since
                    // the rotation began.
                    if (startPosition == adapter.documentEditDataManager.currentPosition()) {   //判断当前已经选中的实景图是变换前的实景图
                        DetectTemp.setRotateBitmap(bitmap)
                    }
                    // The view's rotation and scale are reset because the bitmap set below is
                    // already rotated.
                    holder.imageView.rotation = 0f
                    holder.imageView.scaleX = 1f
                    holder.imageView.scaleY = 1f
                    fileData.rotating = false
                    holder.imageView.setImageBitmap(bitmap)
                    holder.scaled = false
                    holder.setDeleteVisibleOf(true)
                    // On S or later, orientation goes back to sensor once rotation ends. Any
                    // failure is logged and not rethrown.
                    if (isSOrLater()) {
                        try {
                            val context = adapter.context
                            if (context is Activity) {
                                LogUtils.debug(TAG,"reset SCREEN_ORIENTATION_SENSOR")
                                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                            }
                        } catch (throwable: Throwable) {
                            LogUtils.error(TAG,"requestedOrientation message = " + throwable.message)
                        }
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

        }

        private inner class HideOnAnimationEndListener(
            private val show: Boolean,
            private val holder: PicturePreViewHolder
        ) :
            Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The button is hidden only after the hide animation ends, so it stays visible
                // while it animates. Showing needs nothing here.
                if (!show) {
                    holder.deleteButton.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        }

    }

    companion object {
        private const val TAG = "DocumentEditPicturePreviewAdapter"
    }

}
