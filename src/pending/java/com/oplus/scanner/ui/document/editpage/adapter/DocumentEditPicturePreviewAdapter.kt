/*
 * Binds a RecyclerView of document pages to DocumentEditDataManager's display items, rendering
 * entries whose tag the manager reports as an add tag as an add-page row and all other entries as
 * a zoomable page preview. Preview holders decode each page's edit file off the main thread in the
 * lifecycle coroutine scope, and they show a loading stub while that file does not exist yet.
 * While compare state is set, a holder shows the pre-process file instead. A rotation request
 * plays a 300 ms counterclockwise animation while the rotated bitmap is built in parallel, and the
 * animation's end waits for that bitmap under a mutex. Deleting goes through a confirmation dialog
 * before reaching ActionListener.onDelete. Each full bind records its holder by position in a
 * weak-reference map held in the companion object, so every adapter instance shares that map.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.oplus.scanner.common.core.widgets.ScannerScaleImageView
import com.oplus.scanner.common.utils.DeviceUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager

import scanner.AppContextHolder
import scanner.Layouts
import scanner.ViewIds

import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import common.DimenRes
import common.StringRes

import dialog.AlertDialogBuilder
import android.widget.ImageButton
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.isSOrLater
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 *  des: 扫描单页预览
 */
class DocumentEditPicturePreviewAdapter(
    private val context: Context?,
    private val lifecycleOwner: LifecycleCoroutineScope?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Job of the most recent compare load. dealCompare cancels it before launching a new one, and
     * because the field belongs to the adapter, starting a compare on one holder cancels another
     * holder's pending compare decode.
     */
    private var scope: Job? = null

    /**
     * Host callbacks. onDelete receives the position captured when the preview holder was last
     * fully bound, and only after the user confirms the dialog. The add callbacks fire from the
     * add-page row.
     */
    interface ActionListener {
        fun onDelete(pos: Int)

        /**
         * 添加页面点击事件
         */
        fun onAddAfter()

        fun onAddBefore()
    }

    /**
     * Read only in onCreateViewHolder, so hideDeleteButton() affects preview holders created after
     * the call and leaves existing ones unchanged.
     */
    private var hideDeleteButton = false
    private var dialogBuilder: AlertDialogBuilder? = null
    private var dialog: AlertDialog? = null
    /**
     * Updated by showDeleteDialog, even when no dialog could be shown. The confirm callback uses
     * the position captured in its own lambda, not this field.
     */
    private var pendingPosition: Int = 0//当前待删除的位置（弹窗确认前）
    private var actionListener: ActionListener? = null

    //数据管理类
    private val documentEditDataManager: Lazy<DocumentEditDataManager> = lazy {
        DocumentEditDataManager.getInstance()
    }
    private val documentEditAlgorithmManager: Lazy<DocumentEditAlgorithmManager> = lazy {
        DocumentEditAlgorithmManager.getInstance()
    }

    /**
     * 互斥锁 针对deferred.await()
     */
    private val mutex = Mutex()
    /**
     * Both flags are read at click time inside the listeners, so changing them applies at once to
     * rows that are already bound.
     */
    private var deleteEnabled: Boolean = true
    private var allowAddPopup: Boolean = true

    fun setDeleteEnabled(enabled: Boolean) {
        deleteEnabled = enabled
    }

    fun setAllowAddPopup(allow: Boolean) {
        allowAddPopup = allow
    }

    /**
     * The dialog and button index are ignored, and only the position is forwarded to the listener.
     */
    private fun onDeleteConfirmed(pos: Int, dialog: DialogInterface?, which: Int) {
        actionListener?.onDelete(pos)
    }

    private fun obtainAlgorithmManager(): DocumentEditAlgorithmManager {
        return documentEditAlgorithmManager.value
    }

    private fun obtainDataManager(): DocumentEditDataManager {
        return documentEditDataManager.value
    }

    fun setActionListener(listener: ActionListener?) {
        this.actionListener = listener
    }

    fun hideDeleteButton() {
        hideDeleteButton = true
    }

    /**
     * The count includes add-tag entries, so it matches the positions getItemViewType
     * distinguishes.
     */
    override fun getItemCount(): Int {
        return obtainDataManager().getDisplayItems().size
    }

    /**
     * Returns 2 for the add-page row and 1 for a picture. A position with no entry is checked with
     * an empty tag.
     */
    override fun getItemViewType(position: Int): Int {
        val pair = obtainDataManager().getDisplayItems().getOrNull(position)
        val tag = pair?.first ?: ""
        return if (obtainDataManager().isAddTag(tag)) {
            2
        } else {
            1
        }
    }

    /**
     * Turning off clipping lets item views draw outside their own bounds, which is where the
     * translated overlay container can end up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        parent.clipChildren = false
        parent.clipToPadding = false
        return if (viewType == 2) {
            val view = LayoutInflater.from(parent.context)
                .inflate(Layouts.itemAddPage, parent, false)
            AddViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(Layouts.itemPicturePreview, parent, false)
            PicturePreViewHolder(view, hideDeleteButton)
        }
    }

    /**
     * Stores the holder under its position before binding, which replaces any earlier holder kept
     * for that position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = obtainDataManager().getDisplayItems().getOrNull(position)
        holderRefs[position] = WeakReference(holder)
        val viewType = getItemViewType(position)
        when (viewType) {
            1 -> {
                (holder as PicturePreViewHolder).bind(data, position)
            }

            2 -> {
                (holder as AddViewHolder).bindClicks()
            }
        }
    }

    /**
     * Handles partial rebinds. On picture rows, the loading payload re-checks the stub, the image
     * payload re-checks the stub and reloads the bitmap, and any other payload is only logged.
     * This path does not update holderRefs. With no payloads, super delegates to the two-argument
     * onBindViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // 如果有载荷，进行部分绑定操作
            payloads.forEach { payload ->
                LogUtils2.logDebug(TAG, "onBindViewHolder payload $payload")
                val viewType = getItemViewType(position)
                when (viewType) {
                    1 -> {
                        val data = obtainDataManager().getDisplayItems().getOrNull(position)
                        val refreshLoading = payload == PAY_LOAD_REFRESH_LOADING
                        if (refreshLoading) {
                            val refreshLoadingParams = (holder as? PicturePreViewHolder)
                            refreshLoadingParams?.refreshLoading(data)
                        }
                        val refreshImg = payload == PAY_LOAD_REFRESH_IMG
                        if (refreshImg) {
                            val isPicturePreView = holder is PicturePreViewHolder
                            (holder as? PicturePreViewHolder)?.refreshLoading(data)
                            (if (isPicturePreView) {
                                holder as PicturePreViewHolder
                            } else {
                                null
                            })?.refreshImage(data)
                        }
                    }

                    2 -> {
                        (holder as AddViewHolder).bindClicks()
                    }
                }
            }
        } else {
            // 如果没有载荷，调用父类的默认实现
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Empties the map shared by all adapter instances, not only this one.
     */
    fun clearHolderCache() {
        holderRefs.clear()
    }

    /**
     * Add-page row whose two buttons forward to onAddAfter or onAddBefore, unless allowAddPopup is
     * false.
     */
    inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: LinearLayout = itemView.findViewById(ViewIds.addPageContainer) // 父 LinearLayout
        private val addAfterButton: LinearLayout = itemView.findViewById(ViewIds.addAfterButton) // 后添加按钮
        private val addBeforeButton: LinearLayout =
            itemView.findViewById(ViewIds.addBeforeButton) // 前添加按钮

        private fun onAddAfterClicked(view: View?) {
            if (!allowAddPopup) {
                LogUtils2.logWarn(TAG, "allowCreateAddPopWindows false return")
                return
            }
            actionListener?.onAddAfter()
        }

        private fun onAddBeforeClicked(view: View?) {
            if (!allowAddPopup) {
                LogUtils2.logWarn(TAG, "allowCreateAddPopWindows false return")
                return
            }
            actionListener?.onAddBefore()
        }

        /**
         * 绑定添加按钮的点击事件
         */
        fun bindClicks() {
            // Listeners are set again on every bind, so each button keeps exactly one click
            // handler.
            container.visibility = View.VISIBLE
            addAfterButton.setOnClickListener { view -> onAddAfterClicked(view) }
            addBeforeButton.setOnClickListener { view -> onAddBeforeClicked(view) }
        }
    }

    /**
     * Page preview row. It binds the image, the delete button overlay, the compare and rotation
     * states, and the loading stub for one display item.
     */
    inner class PicturePreViewHolder(itemView: View, private val hideDelete: Boolean) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ScannerScaleImageView = itemView.findViewById(ViewIds.previewImage)
        private var deleteAnimator: ValueAnimator? = null
        private val deleteButton: ImageView = itemView.findViewById(ViewIds.deleteButton)
        /**
         * Holds the tag of the item whose edit file refreshImage last loaded.
         */
        private var documentKey: String = ""
        private val overlayContainer: FrameLayout = itemView.findViewById(ViewIds.overlayContainer)
        private val stubView: ViewStub = itemView.findViewById(ViewIds.previewStub)
        /**
         * True while the pre-process file is shown. The next bind without compare state restores
         * the edit file, and delete clicks are ignored while the flag is set.
         */
        private var pendingCompare = false
        private var refreshJob: Job? = null
        /**
         * True from the start of the rotation animation until the rotated bitmap has been applied,
         * and while set it keeps onReset from showing the delete button.
         */
        private var isScaled: Boolean = false
        /**
         * These fields receive the edit file's decoded bounds. They keep the values Android writes
         * to outWidth and outHeight, which are -1 when the file cannot be read.
         */
        private var targetHeight: Int = 0
        private var targetWidth: Int = 0

        /**
         * The delete button starts invisible and appears only through setDeleteVisible(true), for
         * example after the image view reports a reset.
         */
        init {
            if (hideDelete) {
                itemView.findViewById<FrameLayout>(ViewIds.previewRoot).setPadding(0, 0, 0, 0)
            }
            deleteButton.visibility = View.INVISIBLE
            imageView.setMeasureCallback(object : ScannerScaleImageView.MeasureCallback {
                override fun onMeasured(imageRect: RectF) {
                    LogUtils2.logDebug(TAG, "onMeasuredImageRect = " + imageRect)
                    // post确保UI线程执行
                    overlayContainer.post {
                        // Places the overlay at the image's top-right corner plus the dimension
                        // offsets. Both coordinates are truncated first, so right = 500.7 with
                        // offsetX = 12 gives translationX 512.
                        val xOffset =
                            (imageRect.right.toInt() + resources.getDimensionPixelSize(DimenRes.overlayOffsetX)).toFloat()
                        val yOffset =
                            (imageRect.top.toInt() + resources.getDimensionPixelSize(DimenRes.overlayOffsetY)).toFloat()

                        overlayContainer.translationX = xOffset
                        overlayContainer.translationY = yOffset
                    }
                }

                // Zooming hides the delete button. Returning to normal scale shows it again,
                // unless a rotation is in progress.
                override fun onScaled() {
                    LogUtils2.logDebug(TAG, "on scaled $isScaled")
                    setDeleteVisible(false)
                }

                override fun onReset() {
                    LogUtils2.logDebug(TAG, "on reset $isScaled")
                    if (isScaled) return
                    setDeleteVisible(true)
                }
            })

            imageView.setConflictForParent(true)
        }


        /**
         * 比对内容
         */
        private fun dealCompare(file: File) {
            // Cancelling first means a later compare, or the restore of the edit file, cannot be
            // overwritten by an earlier decode that finishes after it.
            scope?.cancel()
            scope = lifecycleOwner?.launch {
                val bitmap = loadBitmap(file)
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                }
            }
        }

        /**
         * Order matters. A rotating item is skipped entirely. A rotation request wins over
         * compare. A compare shows the pre-process file. The first bind after a compare restores
         * the edit file. Only a plain bind reloads the image and re-creates the delete listener.
         * The early-returning paths keep the previous listener along with the position it
         * captured.
         */
        @SuppressLint("CheckResult")
        fun bind(data: Pair<String, DocumentEditFileData>?, pos: Int) {
            LogUtils2.logDebug(TAG, "bind data position=$pos")
            val documentFileData = data?.second
            if (documentFileData == null || documentFileData.isRotating) {
                return
            }
            // 刷新加载圈状态
            refreshLoading(data)
            if (documentFileData.isHandleRotation) {
                dealRotate(documentFileData)
                return
            }
            // 处理比对的状态
            if (documentFileData.handleCompareState) {
                pendingCompare = true
                dealCompare(documentFileData.documentInfo.preProcessFile)
                return
            } else if (pendingCompare) {
                dealCompare(documentFileData.documentInfo.editFile)
                pendingCompare = false
                return
            }
            deleteButton.visibility = View.INVISIBLE
            //初始化状态
            refreshImage(data)
            deleteButton.setOnClickListener { v ->
                if (!deleteEnabled || pendingCompare) return@setOnClickListener
                // Clicks are ignored while the button is not visible or while the whole row view
                // is scaled.
                val visible = v.visibility == View.VISIBLE && itemView.scaleX == 1f
                if (!visible) {
                    LogUtils2.logWarn(TAG, "click delete not enable!")
                    return@setOnClickListener
                }
                showDeleteDialog(pos)
            }
        }

        /**
         * 处理图片旋转
         */
        private fun dealRotate(documentFileData: DocumentEditFileData) {
            val pos = obtainDataManager().getCurrentIndex()
            documentFileData.isRotating = true
            val data = obtainDataManager().getDisplayItems().getOrNull(position)
            data?.second?.apply {
                rotationDegree = rotationDegree - 90
            }
            setDeleteVisible(false)
            // Assigned inside the launched coroutine. The end handler reads whatever value is
            // present when it runs, and if the value is null it only resets the view and keeps the
            // old bitmap.
            var documentRotationJob: Deferred<Bitmap?>? = null
            lifecycleOwner?.launch {
                documentRotationJob = async { rotateDocument(documentFileData.documentInfo) }
            }

            imageView.setRotateCallback(object : ScannerScaleImageView.RotateCallback {
                override fun onRotateStart() {}
                override fun onRotateEnd() {}
                override fun onMeasuredResizeTagDrawableRect(bitmapRect: RectF) {
                    val newWidth = bitmapRect.width()
                    val newHeight = bitmapRect.height()
                    val containerRect: RectF = RectF(
                        0f,
                        0f,
                        imageView.width.toFloat(),
                        imageView.height.toFloat()
                    )
                    // Gives the scale at which the bitmap fits once turned 90 degrees. For a
                    // 1000x2000 container (ratio 0.5) and a 800x1600 bitmap rect (h/w = 2, which
                    // is not below 0.5), the result is 1000 / 1600 = 0.625, so the 1600 side now
                    // lying horizontal shrinks to the container's width.
                    val containerRatio = containerRect.width() / containerRect.height()
                    val rotatedHeight = if ((newHeight / newWidth) < containerRatio) {
                        containerRect.height() / bitmapRect.width()
                    } else {
                        containerRect.width() / bitmapRect.height()
                    }

                    // Processing is flagged in the data manager for the length of the animation
                    // and cleared in its end handler.
                    isScaled = true
                    obtainDataManager().setProcessing(true)
                    // Pins the activity to the orientation that matches the current display
                    // rotation, for example ROTATION_90 maps to landscape and any unlisted value
                    // maps to reverse landscape. The end handler releases it to SENSOR, and
                    // failures are only logged.
                    if (DeviceUtils.shouldLockOrientation()) {
                        runCatching {
                            val currentContext = context
                            if (currentContext is Activity) {
                                val display: Display =
                                    (currentContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
                                        .getDisplay(
                                            Display.DEFAULT_DISPLAY
                                        )
                                val rotation: Int = display.rotation
                                var orientation = if (rotation == Surface.ROTATION_0) {
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                } else if (rotation == Surface.ROTATION_90) {
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                } else if (rotation == Surface.ROTATION_180) {
                                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                                } else {
                                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                                }
                                LogUtils2.logDebug(TAG, "requestedOrientation orientation $orientation rotation=$rotation")
                                currentContext.requestedOrientation = orientation
                            }
                        }.onFailure {
                            LogUtils2.logError(TAG, "requestedOrientation message = " + it.message)
                        }
                    }
                    val rotateAnimator = ValueAnimator.ofFloat(0f, 1f)
                    rotateAnimator.setDuration(300)
                    // Interpolates rotation from 0 to -90 and scale from 1 to the fit scale. With
                    // 0.625 at factor 0.5, that gives rotation -45 and scale 0.8125. Scale values
                    // that are NaN or infinite fall back to 1.
                    rotateAnimator.addUpdateListener { animation: ValueAnimator ->
                        var factor = animation.getAnimatedValue() as? Float ?: 0f
                        if (factor.isNaN()) {
                            factor = 0f
                        }
                        var scale = 1f - factor * (1f - rotatedHeight)
                        if (scale.isNaN() || scale.isInfinite()) {
                            scale = 1f
                        }
                        imageView.rotation = -90f * factor
                        LogUtils2.logDebug(TAG, "dealRotate scaleX = $scale")
                        imageView.setScaleX(scale.coerceIn(0f, Float.MAX_VALUE))
                        imageView.setScaleY(scale.coerceIn(0f, Float.MAX_VALUE))
                    }
                    rotateAnimator.addListener(object : AnimatorListenerAdapter() {
                        // The rotated bitmap already carries the turn, so the view's rotation and
                        // scale go back to identity when it is applied. The mutex serialises the
                        // await-and-reset of rotations that end close together.
                        override fun onAnimationEnd(animation: Animator) {
                            lifecycleOwner?.launch {
                                // 等待旋转后的图片，再复位视图
                                mutex.withLock {
                                    val bitmap = documentRotationJob?.await()
                                    LogUtils2.logDebug(TAG, "dealRotate end position=$pos")
                                    imageView.rotation = 0f
                                    imageView.scaleX = 1f
                                    imageView.scaleY = 1f
                                    if (bitmap != null) {
                                        imageView.setImageBitmap(bitmap)
                                    }
                                    documentFileData.isRotating = false
                                    isScaled = false
                                    obtainDataManager().setProcessing(false)
                                    if (DeviceUtils.shouldLockOrientation()) {
                                        runCatching { (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR }
                                    }
                                }
                            }
                        }
                    })
                    rotateAnimator.start()
                }
            })
        }

        /**
         * 在IO线程解码图片
         */
        private suspend fun loadBitmap(file: File): Bitmap? = withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(file.absolutePath)
        }

        /**
         * 在IO线程读取图片宽高
         */
        private suspend fun refreshTargetWH(file: File) = withContext(Dispatchers.IO) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, options)
            targetWidth = options.outWidth
            targetHeight = options.outHeight
        }

        /**
         * 在IO线程生成逆时针旋转90度的图片
         */
        private suspend fun rotateDocument(info: DocumentInfo): Bitmap? = withContext(Dispatchers.IO) {
            val source = BitmapFactory.decodeFile(info.editFile.absolutePath) ?: return@withContext null
            val matrix = Matrix()
            matrix.postRotate(-90f)
            Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }

        /**
         * 设置删除按钮可见
         *
         * @param visible 是否可见
         */
        @SuppressLint("Recycle")
        private fun setDeleteVisible(visible: Boolean) {
            LogUtils2.logDebug(TAG, "setDeleteVisible $visible")
            if (hideDelete) {
                return
            }
            if (deleteAnimator != null && deleteAnimator?.isRunning == true) {
                // 停止之前的动画
                deleteAnimator?.cancel()
            }
            val animator: ValueAnimator = ValueAnimator.ofFloat(
                deleteButton.getAlpha(),
                if (visible) 1f else 0f
            )
            if (visible) {
                deleteButton.setAlpha(0f)
            }
            deleteButton.setVisibility(View.VISIBLE)
            animator.setDuration(100)
            animator.addUpdateListener { animation: ValueAnimator ->
                deleteButton.setAlpha(
                    animation.getAnimatedValue() as Float
                )
            }

            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!visible) {
                        deleteButton.visibility = View.INVISIBLE
                    }
                }
            })
            animator.start()
            deleteAnimator = animator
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
         * Stores an async rotation into the shared reference, so whoever holds the same ObjectRef
         * can await the result.
         */
        fun CoroutineScope.startRotate(deferred: Ref.ObjectRef<Deferred<Bitmap?>?>, fileData: DocumentEditFileData) {
            LogUtils2.logDebug(TAG,"start rotate documentInfo")
            deferred.element = async {
                rotateDocument(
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
                    val bitmap = deferred.element?.await()
                    val file = fileData.documentInfo.preProcessFile
                    holder.computeTargetSize(file)
                    adapter.documentEditDataManager.value.setProcessing(false)
                    LogUtils2.logDebug(TAG,"startPostion=$startPosition current=${adapter.documentEditDataManager.value.getCurrentIndex()}")
                    if (startPosition == adapter.documentEditDataManager.value.getCurrentIndex()) {   //判断当前已经选中的实景图是变换前的实景图
                        DetectTemp.setRotateBitmap(bitmap)
                    }
                    holder.imageView.rotation = 0f
                    holder.imageView.scaleX = 1f
                    holder.imageView.scaleY = 1f
                    fileData.isRotating = false
                    holder.imageView.setImageBitmap(bitmap)
                    holder.isScaled = false
                    holder.setDeleteVisible(true)
                    if (isSOrLater()) {
                        try {
                            val context = adapter.context
                            if (context is Activity) {
                                LogUtils2.logDebug(TAG,"reset SCREEN_ORIENTATION_SENSOR")
                                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                            }
                        } catch (throwable: Throwable) {
                            LogUtils2.logError(TAG,"requestedOrientation message = " + throwable.message)
                        }
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

        }

        /**
         * Sets the holder's delete button to INVISIBLE when a hide animation ends, and does
         * nothing for a show.
         */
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
                if (!show) {
                    holder.deleteButton.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        }

        /**
         * Records the key, reads the bounds, then decodes the edit file, all in a new coroutine.
         * Earlier loads are not cancelled, so the image shown is the last decode to finish.
         */
        fun refreshImage(data: Pair<String, DocumentEditFileData>?) {
            val file = data?.second
            if (data == null || file == null) {
                return
            }
            lifecycleOwner?.launch {
                documentKey = data.first
                val editFile = file.documentInfo.editFile
                refreshTargetWH(editFile)
                val bitmap = loadBitmap(editFile)
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap)
                }
            }
        }

        /**
         * Cancels the previous check, then shows the stub for as long as the edit file does not
         * exist on disk. The existence test runs on IO.
         */
        fun refreshLoading(data: Pair<String, DocumentEditFileData>?) {
            val file = data?.second
            if (data == null || file == null) {
                return
            }
            refreshJob?.cancel()
            refreshJob = lifecycleOwner?.launch {
                val loading = withContext(Dispatchers.IO) { !file.documentInfo.editFile.exists() }
                stubView.visibility = if (loading) View.VISIBLE else View.GONE
            }
        }

        fun resetScale() {
            imageView.resetScale()
        }
    }

    /**
     * Dismisses any dialog still showing before building a new one. Without a context no dialog
     * appears, but pendingPosition is still updated.
     */
    private fun showDeleteDialog(pos: Int) {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
        val currentContext = context
        if (currentContext != null) {
            val builder = AlertDialogBuilder(
                currentContext
            )
            builder.setTitle(StringRes.deleteDialogTitle)
            builder.setNegativeButton(StringRes.cancel, null)
            builder.setPositiveButton(StringRes.delete) { dialog, which ->
                onDeleteConfirmed(
                    pos,
                    dialog,
                    which
                )
            }
            dialogBuilder = builder
            dialog = builder.create()
            dialog?.show()
        }
        this.pendingPosition = pos
    }

    /**
     * The resources come from the application context, so dimensions resolve without a holder's
     * context. All adapter instances share holderRefs, whose entries are keyed by bind position,
     * and its weak references let recycled holders be collected.
     */
    companion object weakReferenceCache {
        private const val TAG = "DocumentEditPicturePreviewAdapter"
        private const val PAY_LOAD_REFRESH_LOADING = "pay_load_refresh_loading"
        private const val PAY_LOAD_REFRESH_IMG = "pay_load_refresh_img"

        private val resources: Resources = AppContextHolder.getInstance().application.resources

        //执行缓存逻辑
        private val holderRefs = HashMap<Int?, WeakReference<RecyclerView.ViewHolder?>?>()
    }

    /**
     * Returns null when that position was never fully bound or the map was cleared. The
     * reference's get() can also return null once the holder has been collected.
     */
    fun getHolderAt(index: Int): WeakReference<RecyclerView.ViewHolder?>? {
        return holderRefs[index]
    }
}
