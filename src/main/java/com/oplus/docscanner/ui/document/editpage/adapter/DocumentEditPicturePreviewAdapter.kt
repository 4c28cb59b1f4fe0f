/*
 * Shows a scrollable list of document page previews plus an add tile, with one item for each entry
 * in editDataManager.visibleItems; each entry pairs a tag with the page's file data. Binding picks
 * the view type from the tag, and string payloads allow partial refreshes of loading, image or
 * size. Page holders decode the edited image off the main thread, play the rotate animation,
 * switch to the compare image and fade the delete button. One shared DocumentCoeViewLoadingManager
 * draws the loading overlay into at most one holder at a time, tracked by loadingHolder and
 * claimed under the adapter mutex. The delete dialog keeps its page position and fileId so
 * refreshDialog can rebuild it.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import com.oplus.docscanner.common.utils.ImageUtils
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
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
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
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import appcontext.AppContextHolder
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.docscanner.ui.document.editpage.manager.DocumentCoeViewLoadingManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import dialog.DialogBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.log.DocScannerLog
import res.DimenResources
import res.IdRes
import res.LayoutRes
import res.StringResources
import java.io.File

/**
 * DocumentEditPicturePreviewAdapter
 *
 * 主要功能：
 * 1. 作为 RecyclerView 的适配器，展示文档编辑界面的图片预览。
 * 2. 管理多种 View Holder 类型（图片预览、添加按钮）。
 * 3. 处理图片的加载、旋转、显示等逻辑。
 * 4. 协调与 DocumentEditDataManager、DocumentEditAlgorithmManager、DocumentCoeViewLoadingManager 的交互。
 *
 * UI 层通过此适配器将数据与视图进行绑定，并响应用户操作。
 */
class DocumentEditPicturePreviewAdapter(
    private var context: Context?,
    internal var lifecycleScope: LifecycleCoroutineScope?,
    internal val editDataManager: DocumentEditDataManager,
    private val addLayoutId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Resolved from the singleton the first time it is read, not when the adapter is built.
     */
    private val documentEditAlgorithmManager: DocumentEditAlgorithmManager by lazy {
        DocumentEditAlgorithmManager.instance
    }
    /**
     * Lets only one coroutine at a time check, create or move the shared loading manager in
     * refreshLoading, so two pages refreshed together cannot both create a manager or both claim
     * it.
     */
    private val mutex = Mutex()

    /**
     * The single compare decode job, shared by all holders. dealCompare cancels it before starting
     * a new one, and a cancelled job stops at its switch to the main thread, so an older compare
     * image is not set.
     */
    private var scope: Job? = null

    /** 预览边距 */
    private var previewPaddingRect = Rect()

    /** 是否允许删除 */
    private var deleteEnabled = true

    /** 当前弹出的 Dialog */
    private var alertDialog: AlertDialog? = null
    /**
     * Kept after create() so updateViewAfterShown can run on the same builder once the dialog is
     * showing.
     */
    private var dialogBuilder: DialogBuilder? = null

    /** 记录上次点击的位置 */
    private var lastPosition = 0
    /**
     * The fileId of the page whose delete dialog was last opened. Holders have their own field
     * with this name, which hides this one inside them.
     */
    private var loadingItemId: String = ""

    /** CoeView 加载管理器 */
    internal var coeViewLoadingManager: DocumentCoeViewLoadingManager? = null
    /**
     * The holder whose item view the shared loading manager is bound to, or null when none is.
     * refreshLoading sets it, setCurrentHolder moves it, and releaseCoeView,
     * forceHideCoeViewLoading and releaseAllCoeViews clear it.
     */
    private var loadingHolder: PicturePreViewHolder? = null
    /** 操作监听器 */
    private var actionListener: ActionListener? = null
    /** 动画回调 */
    internal var animationCallback: AnimationCallback? = null

    /** 是否允许创建弹窗 */
    private var allowCreateAddPopWindows: Boolean = true

    /**
     * 绑定 ViewHolder 并设置点击事件。
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Each payload is applied in order, so one partial bind can both refresh loading and
        // refresh the image. A payload that matches no constant does nothing. An empty list means
        // a full bind.
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                DocScannerLog.debug(
                    TAG,
                    "onBindViewHolder payload $payload $position"
                )
                // The type is worked out again from the current position, so an add tile that
                // receives a payload only rebinds its button.
                when (getItemViewType(position)) {
                    ITEM_VIEW_TYPE_ADD -> {
                        holder as AddViewHolder
                        holder.bindAddButton()
                    }

                    ITEM_VIEW_TYPE_ITEM -> {
                        // Page items always carry their file data; only the add placeholder has none.
                        val item = editDataManager.visibleItems.getOrNull(position)?.let { (tag, file) -> file?.let { tag to it } }
                        // Payloads are matched to the companion strings by equality. A holder that
                        // is not a page holder ignores them through the safe cast.
                        if (payload == PAY_LOAD_REFRESH_LOADING) {
                            (holder as? PicturePreViewHolder)?.refreshLoading(item, position)
                        }
                        if (payload == PAY_LOAD_FORCE_HIDE_LOADING) {
                            (holder as? PicturePreViewHolder)?.forceHideCoeViewLoading()
                        }
                        if (payload == PAY_LOAD_REFRESH_IMG) {
                            (holder as? PicturePreViewHolder)?.refreshImage(item, position)
                        }
                        if (payload == PAY_LOAD_RESIZE_IMG) {
                            (holder as? PicturePreViewHolder)?.refreshScaleImage()
                        }
                    }
                }
            }
        } else {
            // The base implementation calls the two-argument overload below, which performs the
            // full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * 绑定 ViewHolder 并设置点击事件。
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Add entries, and entries with no file data, give null here. bindData then returns early
        // for them.
        val data = editDataManager.visibleItems.getOrNull(position)?.let { (tag, file) -> file?.let { tag to it } }
        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE_ADD -> {
                holder as AddViewHolder
                holder.bindAddButton()
            }

            ITEM_VIEW_TYPE_ITEM -> {
                holder as PicturePreViewHolder
                holder.bindData(data, position)
            }
        }
    }

    /**
     * 设置当前持有的 ViewHolder 并确保应用加载覆盖层。
     */
    private fun setCurrentHolder(viewHolder: PicturePreViewHolder) {
        // Does nothing until some holder owns the manager; the first owner is set in
        // refreshLoading. The order matters: the container is unbound, then the old holder is
        // reset (overlay hidden, image shown, onAnimationEnd fired), and only then is the
        // container bound to the new item view.
        val loading = loadingHolder ?: return
        coeViewLoadingManager?.unbindContainer()
        loading.resetHolder()
        coeViewLoadingManager?.bindContainer(viewHolder.itemView)
        loadingHolder = viewHolder
    }

    /**
     * 显示删除图片确认弹窗。
     */
    private fun showDeleteDialog(position: Int, fileId: String) {
        // A dialog that is still showing is dismissed first, so only one delete dialog is tracked
        // at a time.
        val alertDialog1 = alertDialog
        if (alertDialog1 != null && alertDialog1.isShowing) {
            alertDialog?.dismiss()
        }
        // Without a context no dialog is shown, but the position and fileId below are still
        // recorded.
        context?.let { ctx ->
            val dialogBuilder1 = DialogBuilder(ctx)
            dialogBuilder1.setTitle(StringResources.l)
            // A null listener means this button only closes the dialog.
            dialogBuilder1.setNegativeButton(StringResources.p, null)
            // Only this button leads to deletion. It forwards the captured position and fileId
            // through onDeleteConfirmed, and the action listener does the work.
            dialogBuilder1.setNeutralButton(
                StringResources.q
            ) { dialog, which -> onDeleteConfirmed(position, fileId, dialog, which) }
            dialogBuilder = dialogBuilder1
            val createAlertDialog = dialogBuilder1.create()
            alertDialog = createAlertDialog
            createAlertDialog?.show()
            dialogBuilder?.updateViewAfterShown()
        }
        // Stored so refreshDialog can rebuild the dialog for the same page.
        lastPosition = position
        loadingItemId = fileId
    }

    /**
     * Passes on the position and fileId captured when the dialog was built. If no listener is set,
     * nothing happens.
     */
    private fun onDeleteConfirmed(position: Int, fileId: String, dialog: DialogInterface, which: Int) {
        actionListener?.onDeleteRequested(position, fileId)
    }

    /**
     * 刷新删除弹窗
     */
    fun refreshDialog() {
        // The dialog is rebuilt only while one is showing. It gets a new builder and dialog from
        // the current context, for the same stored position and fileId.
        val pos: Int = lastPosition
        val isDialog: Boolean? = alertDialog?.isShowing
        DocScannerLog.debug(TAG, "refreshDialog lastPosition: $pos $isDialog")
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
            showDeleteDialog(lastPosition, loadingItemId)
        }
    }

    /**
     * 释放 RecyclerView 中所有可见 ViewHolder 的 CoeView。
     */
    fun releaseAllCoeViews(recyclerView: RecyclerView?) {
        // Only holders that are currently attached as children are visited. Holders that are
        // detached or cached are released later, through onViewRecycled.
        DocScannerLog.debug(TAG, "releaseAllCoeViews: Releasing all COE views")
        recyclerView?.let {
            for (i in 0 until it.childCount) {
                val view = it.getChildAt(i)
                val holder = it.getChildViewHolder(view)
                if (holder is PicturePreViewHolder) {
                    holder.releaseCoeView()
                }
            }
            DocScannerLog.debug(TAG, "releaseAllCoeViews: Released ${it.childCount} ViewHolders")
        } ?: DocScannerLog.warn(TAG, "releaseAllCoeViews: RecyclerView is null, cannot release COE views")
        // The manager is destroyed after the loop, so each owning holder can still call
        // unbindContainer on it. Dropping it and loadingHolder means the next refreshLoading
        // creates a new manager.
        coeViewLoadingManager?.destroyCoeView()
        coeViewLoadingManager = null
        loadingHolder = null
    }

    /**
     * 设置动画回调。
     */
    fun setAnimationCallback(callback: AnimationCallback?) {
        this.animationCallback = callback
    }

    /**
     * 设置操作监听器。
     */
    fun setActionListener(listener: ActionListener?) {
        this.actionListener = listener
    }

    /**
     * 定义操作监听器，用于回调特定操作，如删除。
     */
    interface ActionListener {
        fun onDeleteRequested(position: Int, fileId: String)
        fun onAddRequested()
    }

    /**
     * 定义动画回调接口。
     */
    interface AnimationCallback {
        fun onAnimationEnd()
        fun onAnimationStart()
    }

    /**
     * The padding is applied in the holder's init block, so only holders created after this call
     * use the new rect.
     */
    fun setPreviewPaddingRect(paddingRect: Rect) {
        previewPaddingRect = paddingRect
    }

    override fun getItemCount(): Int {
        // The count includes the add tile whenever visibleItems contains its entry.
        return editDataManager.visibleItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on the tag: tags that isAddTag accepts become the add tile, and
        // every other tag becomes a page.
        val data = editDataManager.visibleItems.getOrNull(position)
        val itemTag = data?.first ?: ""
        return if (editDataManager.isAddTag(itemTag)) {
            ITEM_VIEW_TYPE_ADD
        } else {
            ITEM_VIEW_TYPE_ITEM
        }
    }

    /**
     * 创建 ViewHolder。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Turning off clipping lets children, such as the scaled, rotated or translated image and
        // tip, draw outside their own bounds.
        parent.clipChildren = false
        parent.clipToPadding = false
        return if (viewType == ITEM_VIEW_TYPE_ADD) {
            val addView = LayoutInflater.from(parent.context).inflate(addLayoutId, parent, false)
            AddViewHolder(addView)
        } else {
            val pictureClassifyItemView =
                LayoutInflater.from(parent.context).inflate(LayoutRes.x, parent, false)
            // The padding rect is passed in at creation time, which is why setPreviewPaddingRect
            // only affects holders created later.
            PicturePreViewHolder(pictureClassifyItemView, previewPaddingRect)
        }
    }

    /**
     * ViewHolder 被回收时，释放 CoeView 资源。
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // A recycled holder gives up the shared manager and its loading state, so it is not still
        // bound to the overlay when it is reused for another page.
        super.onViewRecycled(holder)
        if (holder is PicturePreViewHolder) {
            holder.releaseCoeView()
        }
    }

    /**
     * 添加按钮 ViewHolder。
     */
    inner class AddViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The header container is required. The click container is optional, and when it is absent
         * the add tile has no click action.
         */
        private val headerContainer = itemView.findViewById<LinearLayout>(IdRes.t0)!!
        private val addContainer: LinearLayout? = itemView.findViewById<LinearLayout>(IdRes.u0)

        /**
         * 点击添加按钮时触发，回调添加操作。
         */
        private fun onAddClicked(view: View?) {
            // While this flag is false, taps on the add tile are only logged.
            if (!allowCreateAddPopWindows) {
                DocScannerLog.warn(TAG, "allowCreateAddPopWindows false return")
                return
            }
            actionListener?.onAddRequested()
        }

        /**
         * 绑定添加按钮相关视图并设置点击事件。
         */
        fun bindAddButton() {
            headerContainer.visibility = View.VISIBLE
            // The listener is set again on every bind, replacing the previous one.
            addContainer?.setOnClickListener(::onAddClicked)
        }
    }

    /**
     * 图片预览 ViewHolder。
     */
    inner class PicturePreViewHolder(itemView: View, previewPaddingRect: Rect) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Decode size for this holder, written by refreshTargetWH before each decode. dealCompare
         * decodes at whatever size was last written.
         */
        internal val scaleImageView = itemView.findViewById<ScannerScaleImageView>(IdRes.r0)!!
        private val deleteButton = itemView.findViewById<ImageView>(IdRes.q0)!!
        private val tipContainer = itemView.findViewById<FrameLayout>(IdRes.d0)!!
        internal val loadingContainer = itemView.findViewById<FrameLayout>(IdRes.r)!!
        private val loadingStub = itemView.findViewById<ViewStub?>(IdRes.f0)
        private var loadingJob: Job? = null
        internal var imageJob: Job? = null
        internal var targetWidth = 0
        internal var targetHeight = 0
        /**
         * Written from both IO coroutines and main-thread code, so writes must be visible across
         * threads. Together with loadingItemId, it lets refreshLoading skip requests that match
         * the current state.
         */
        @Volatile
        private var isLoadingState = false
        /**
         * Makes refreshImage runs on this holder take turns, so checking boundFileId, clearing the
         * image and decoding never interleave between two refreshes.
         */
        internal val holderMutex = Mutex()
        private var loadingItemId: String? = null

        /** 当前绑定的文件 fileId */
        internal var boundFileId = ""

        /** 标记是否正在旋转图片 */
        private var rotationActive = false

        /** 标记是否正在处理对比任务 */
        private var pendingCompare = false


        /** 删除按钮动画对象 */
        private var deleteAnimator: ValueAnimator? = null

        /**
         * Runs once per holder. Padding and the measure callback are not set again when the holder
         * is rebound.
         */
        init {
            // 设置预览区域的内边距
            itemView.findViewById<FrameLayout>(IdRes.y0)!!
                .setPadding(
                    previewPaddingRect.left,
                    previewPaddingRect.top,
                    previewPaddingRect.right,
                    previewPaddingRect.bottom
                )

            // 初始化删除按钮为不可见
            deleteButton.visibility = View.INVISIBLE

            // 设置图片测量回调
            scaleImageView.setMeasureCallback(object : ScannerScaleImageView.MeasureCallback {
                // Places the tip at the top-right corner of the displayed image, inset by the gap.
                // For example, view left 20, top 40, imageRect.right 600, imageRect.top 100, tip
                // width 48 and gap 8 give x = 20+600-48-8 = 564 and y = 40+100+8 = 148. The work
                // is posted so the view's left and top are read after layout.
                override fun onMeasured(imageRect: RectF) {
                    DocScannerLog.debug(TAG, "onMeasuredImageRect = $imageRect")
                    tipContainer.post {
                        val imageLeft = scaleImageView.left.toFloat()
                        val imageTop  = scaleImageView.top.toFloat()

                        val tipWidth = resources.getDimensionPixelSize(
                            DimenResources.g
                        )
                        val tipGap = resources.getDimensionPixelSize(
                            DimenResources.s
                        )

                        val translationX = imageLeft + imageRect.right - tipWidth - tipGap
                        val translationY = imageTop  + imageRect.top  + tipGap

                        tipContainer.translationX = translationX
                        tipContainer.translationY = translationY
                    }
                }

                // Zooming in hides the delete button. Zooming out shows it again, but not while a
                // rotation is running.
                override fun onZoomIn() {
                    DocScannerLog.debug(TAG, "on scaled $rotationActive")
                    setDeleteVisible(false)
                }

                override fun onZoomOut() {
                    DocScannerLog.debug(TAG, "on reset $rotationActive")
                    if (rotationActive) return
                    setDeleteVisible(true)
                }
            })

            scaleImageView.conflictForParent = true
        }

        /**
         * 点击删除按钮时触发，弹出删除对话框。
         */
        private fun onDeleteClicked(view: View) {
            // A tap is ignored when deletion is disabled, while the compare image is showing,
            // while the button is faded out, or while the item view is scaled.
            if (!deleteEnabled || pendingCompare) {
                return
            }
            if (view.visibility != View.VISIBLE || itemView.scaleX != 1f) {
                DocScannerLog.warn(TAG, "click delete not enable!")
                return
            }
            // The position is read at tap time rather than at bind time, so it matches the item as
            // it is now. It is NO_POSITION when the item has already been removed.
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) {
                DocScannerLog.warn(TAG, "click delete invalid position")
                return
            }
            // The fileId is looked up from the data at the current position. A missing or empty id
            // stops the tap before any dialog is shown.
            val fileId = editDataManager.visibleItems.getOrNull(position)
                ?.second
                ?.documentInfo
                ?.fileId
            if (fileId.isNullOrEmpty()) {
                DocScannerLog.warn(TAG, "click delete invalid fileId at position:$position")
                return
            }
            showDeleteDialog(position, fileId)
        }

        /**
         * 触发对比任务，刷新图片。
         */
        private fun dealCompare(file: File) {
            // The result is set on the image even when decoding fails, so a null result clears the
            // preview.
            scope?.cancel()
            scope = lifecycleScope?.launch(Dispatchers.IO) {
                val bitmap = ImageUtils.decodeSampledBitmap(file, targetWidth, targetHeight, false)
                // 如果对比图片合成失败，记录警告日志
                if (bitmap == null) {
                    DocScannerLog.warn(TAG, "composite origin bitmap failed")
                }
                withContext(Dispatchers.Main) {
                    scaleImageView.setImageBitmap(bitmap)
                }
            }
        }

        /**
         * 处理旋转操作。
         */
        private fun dealRotate(rotateData: DocumentEditFileData) {
            // The selected index is taken now, so the rotated file is written back to that page
            // even if the selection changes during the 300 ms animation.
            val rotatePosition = editDataManager.selectedIndex
            rotateData.isRotating = true
            // Subtracts 90 from the rotation degree of the data at this holder's position,
            // matching the counter-clockwise turn. isRotating makes bindData skip rebinds until
            // the animation ends.
            editDataManager.visibleItems.getOrNull(position)
                ?.second
                ?.apply {
                    rotationDegree -= 90
                }
            setDeleteVisible(false)

            // The rotated bitmap is produced on IO while the animation plays. It is awaited in the
            // end listener.
            var bitmapRef: Deferred<Bitmap?>? = null
            lifecycleScope?.launch(Dispatchers.IO) {
                bitmapRef = async { rotateDocument(rotateData.documentInfo) }
            }

            // The animation starts from onResizing, which supplies the current bitmap rect.
            scaleImageView.resizeWithCallback(object : ScannerScaleImageView.ResizeCallback {
                override fun onResizeStart() {}

                override fun onResizeEnd() {}

                // Works out the scale that fits the bitmap once it is turned a quarter, with width
                // and height swapped. For a 1000x1500 view (ratio 0.667) and a 900x1200 bitmap,
                // 1200/900 = 1.33 is not below 0.667, so scale = 1000/1200 = 0.83. For a 1000x500
                // bitmap, 0.5 < 0.667, so scale = 1500/1000 = 1.5.
                override fun onResizing(bitmapRect: RectF) {
                    val viewRect = RectF(
                        0f, 0f,
                        scaleImageView.width.toFloat(),
                        scaleImageView.height.toFloat()
                    )
                    val viewAspectRatio = viewRect.width() / viewRect.height()
                    val targetScale = if (bitmapRect.height() / bitmapRect.width() < viewAspectRatio) {
                        viewRect.height() / bitmapRect.width()
                    } else {
                        viewRect.width() / bitmapRect.height()
                    }
                    // While this flag is set, onZoomOut keeps the delete button hidden. The data
                    // manager is marked busy until the end listener clears it.
                    rotationActive = true
                    editDataManager.setBusy(true)
                    // On tablets, the activity's orientation is fixed to match the display's
                    // current rotation, so the screen cannot turn during the animation; it is
                    // released at the end. A failure is only logged.
                    if (ScreenUtils2.isTabletDevice()) {
                        (context as? Activity)?.runCatching {
                            val displayManager =
                                getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                            val rotation = displayManager.getDisplay(Display.DEFAULT_DISPLAY).rotation
                            val orientation = when (rotation) {
                                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                                else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            }
                            DocScannerLog.debug(TAG, "requestedOrientation orientation $orientation rotation=$rotation")
                            requestedOrientation = orientation
                        }?.exceptionOrNull()?.also {
                            DocScannerLog.error(TAG, "requestedOrientation message = ${it.message}")
                        }

                    }
                    // Over 300 ms the image turns from 0 to -90 degrees while its scale moves
                    // linearly from 1 to targetScale. At fraction 0.5 with target 0.83, the
                    // rotation is -45 and the scale is 0.917. A NaN fraction counts as 0, a NaN or
                    // infinite scale falls back to 1, and a negative scale is clamped to 0.
                    ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 300L
                        addUpdateListener { animator ->
                            val fraction = (animator.animatedValue as? Float)?.takeIf { !it.isNaN() } ?: 0f
                            val scale = (1.0f - (1.0f - targetScale) * fraction).takeIf { !it.isNaN() && !it.isInfinite() } ?: 1.0f
                            scaleImageView.rotation = -90f * fraction
                            DocScannerLog.debug(TAG, "dealRotate scaleX = $scale")
                            scaleImageView.scaleX = scale.coerceIn(0f, Float.MAX_VALUE)
                            scaleImageView.scaleY = scale.coerceIn(0f, Float.MAX_VALUE)
                        }
                        addListener(object : AnimatorListenerAdapter() {
                            // The busy flag is cleared and the rotated file is written on IO after
                            // awaiting the bitmap. Meanwhile, the orientation lock and both
                            // rotation flags are cleared at once on the main thread.
                            override fun onAnimationEnd(animation: Animator) {
                                lifecycleScope?.launch(Dispatchers.IO) {
                                    editDataManager.setBusy(false)
                                    DocScannerLog.debug(TAG, "rotate done = ${bitmapRef?.isCompleted}")
                                    editDataManager.updateRotatedBitmapFile(
                                        rotatePosition,
                                        bitmapRef?.await()
                                    )
                                }
                                (context as? Activity)?.requestedOrientation =
                                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                rotationActive = false
                                rotateData.isRotating = false
                            }
                        })
                    }.start()
                }
            })
        }

        /**
         * 设置删除按钮的可见性（带渐变动画）。
         */
        @SuppressLint("Recycle")
        private fun setDeleteVisible(visible: Boolean) {
            DocScannerLog.debug(TAG, "setDeleteVisible $visible")
            // A fade that is still running is cancelled first. Cancelling also runs its end
            // listener, so a hide that is cut short sets the button to INVISIBLE before this fade
            // sets it to VISIBLE again.
            deleteAnimator?.takeIf { it.isRunning }?.cancel()
            // The fade starts from the button's current alpha. The button is made VISIBLE in both
            // directions so the fade is drawn, and it becomes INVISIBLE only when a hide finishes.
            deleteAnimator = ValueAnimator.ofFloat(deleteButton.alpha, if (visible) 1f else 0f).apply {
                if (visible) {
                    deleteButton.alpha = 0f
                }
                deleteButton.visibility = View.VISIBLE
                duration = 100L
                addUpdateListener { animator ->
                    deleteButton.alpha = animator.animatedValue as Float
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (!visible) {
                            deleteButton.visibility = View.INVISIBLE
                        }
                    }
                })
                start()
            }
        }

        /**
         * Sets the flag before fetching the bitmap, so a second call that arrives meanwhile
         * returns at once. The flag is cleared again if no bitmap can be obtained.
         */
        private suspend fun showCoeViewLoading(fileData: DocumentEditFileData) {
            DocScannerLog.debug(TAG, "showCoeViewLoading: Starting CoeView loading animation")
            if (isLoadingState) {
                DocScannerLog.warn(TAG, "showCoeViewLoading: Loading animation is already running, return")
                return
            }
            isLoadingState = true

            val rawBitmap = getCoeViewBitmap(fileData) ?: run {
                DocScannerLog.warn(TAG, "showCoeViewLoading: Bitmap is null, return")
                isLoadingState = false
                return
            }

            val colorSpace = rawBitmap.colorSpace

            // The overlay is started in a post on the container, after recycling the manager's
            // last bitmap and binding it to this item. The image and tip are hidden while the
            // overlay shows. Errors are logged.
            withContext(Dispatchers.Main) {
                loadingContainer.post {
                    runCatching {
                        val scaleSize = DocumentCoeViewLoadingManager.getScaledMap(targetWidth, targetHeight)
                        coeViewLoadingManager?.recycleLastCoeBitmap()
                        coeViewLoadingManager?.bindContainer(itemView)
                        coeViewLoadingManager?.startCoeViewLoading(rawBitmap, scaleSize, colorSpace)
                        animationCallback?.onAnimationStart()
                        loadingContainer.visibility = View.VISIBLE
                        scaleImageView.visibility = View.GONE
                        tipContainer.visibility = View.GONE
                        DocScannerLog.debug(TAG, "showCoeViewLoading: Loading animation started")
                    }.onFailure { error ->
                        DocScannerLog.error(TAG, "showCoeViewLoading: Error: ${error.message}")
                    }
                }
            }
        }

        /**
         * The image view's drawable is read on the main thread. A live bitmap there is copied, so
         * the loading manager gets its own bitmap; ARGB_8888 is used when the config is null.
         * Otherwise the edited file is decoded.
         */
        private suspend fun getCoeViewBitmap(fileData: DocumentEditFileData): Bitmap? {
            val imageViewDrawable = withContext(Dispatchers.Main) {
                scaleImageView.drawable
            }
            if (imageViewDrawable is BitmapDrawable) {
                val bitmap = imageViewDrawable.bitmap
                if (bitmap != null && !bitmap.isRecycled) {
                    DocScannerLog.debug(TAG, "getCoeViewBitmap: Reusing bitmap from ImageView")
                    return bitmap.copy(
                        bitmap.config ?: Bitmap.Config.ARGB_8888,
                        false
                    )
                }
            }

            DocScannerLog.debug(TAG, "getCoeViewBitmap: ImageView has no bitmap, loading from file")
            val originFile = fileData.documentInfo.editFile
            // targetWidth and targetHeight must reflect this file before it is decoded to them.
            refreshTargetWH(originFile)
            return withContext(Dispatchers.IO) {
                ImageUtils.decodeSampledBitmap(originFile, targetWidth, targetHeight, false)
            }
        }

        /**
         * 异步加载图片，当前页时记录 imageJob，完成后清空。
         */
        fun refreshImage(wrappedData: Pair<String, DocumentEditFileData>?, refreshPosition: Int? = null) {
            // Returns before launching when there is no data. It also launches nothing when
            // lifecycleScope is null.
            val data = wrappedData?.second ?: return
            val isCurrentPage = refreshPosition != null && refreshPosition == editDataManager.selectedIndex
            val job = lifecycleScope?.launch(Dispatchers.IO) {
                holderMutex.withLock {
                    val file = data.documentInfo.editFile
                    refreshTargetWH(file)
                    // When the holder switches to another file, the old image is cleared before
                    // decoding, so the previous page is not shown while the new one loads. A null
                    // fileId is stored as an empty id.
                    if (boundFileId != data.documentInfo.fileId) {
                        withContext(Dispatchers.Main) {
                            scaleImageView.setImageBitmap(null)
                        }
                        boundFileId = data.documentInfo.fileId ?: ""
                    }
                    val editBitmap = ImageUtils.decodeSampledBitmap(file, targetWidth, targetHeight, false)
                    DocScannerLog.debug(TAG, "commit edit bitmap")
                    withContext(Dispatchers.Main) {
                        scaleImageView.setImageBitmap(editBitmap)
                    }
                }
            }
            // Only the current page's job is kept in imageJob. On completion it is cleared only if
            // no newer refresh has replaced it.
            if (isCurrentPage && job != null) {
                imageJob = job
                job.invokeOnCompletion { throwable ->
                    if (imageJob === job) {
                        imageJob = null
                    }
                    if (throwable is CancellationException) {
                        DocScannerLog.warn(TAG, "refreshImage end canceled data is bind=${data.documentInfo.fileId == boundFileId}")
                    } else {
                        DocScannerLog.warn(TAG, "refreshImage end data is bind=${data.documentInfo.fileId == boundFileId}")
                    }
                }
            }
        }

        /**
         * When the layout has no stub, this does nothing.
         */
        private fun setLoadingStubVisible(visible: Boolean) {
            loadingStub?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Runs refreshTargetWHOf on IO and then logs the new size. Callers decode only after this
         * returns.
         */
        private suspend fun refreshTargetWH(file: File) {
            withContext(Dispatchers.IO) {
                refreshTargetWHOf(file)
                DocScannerLog.debug(TAG, "refreshTargetWH $boundFileId, width=$targetWidth, height=$targetHeight")
            }
        }

        /**
         * Writes both files back rotated. When the edited file is the same file as the
         * pre-processed one, it is rotated only once. Returns the edited bitmap only if that file
         * still exists; on any failure the error is logged and null is returned.
         */
        private suspend fun rotateDocument(documentInfo: DocumentInfo): Bitmap? {
            return withContext(Dispatchers.IO) {
                val rotateOriginFile = documentInfo.preProcessFile
                val rotateEditFile = documentInfo.editFile
                DocScannerLog.debug(TAG, "rotate start file=${rotateEditFile.lastModified()}")
                runCatching {
                    // The pre-processed page and the edited page are each turned 90 degrees
                    // counter-clockwise and written back, as the -90 degree animation shows.
                    val rotateBitmap = ImageUtils.rotateAndSaveImage(rotateOriginFile, -90)
                    val editRotateBitmap = if (rotateEditFile == rotateOriginFile) {
                        rotateBitmap
                    } else {
                        ImageUtils.rotateAndSaveImage(rotateEditFile, -90)
                    }
                    editRotateBitmap?.takeIf { rotateEditFile.exists() }
                }.onFailure {
                    DocScannerLog.error(
                        TAG,
                        "rotateDocument failure = ${it.message}"
                    )
                }.getOrNull()
            }
        }

        /**
         * 重置Holder
         */
        fun resetHolder() {
            // Restores the image and tip, hides the overlay and the stub, fires onAnimationEnd and
            // clears the loading state. setCurrentHolder and both hide paths call it.
            loadingContainer.visibility = View.GONE
            scaleImageView.visibility = View.VISIBLE
            tipContainer.visibility = View.VISIBLE
            animationCallback?.onAnimationEnd()
            isLoadingState = false
            loadingItemId = null
            loadingStub?.visibility = View.GONE
        }

        /**
         * 强制隐藏CoeView加载动画
         */
        fun forceHideCoeViewLoading() {
            // The pending job is cancelled and the id cleared first, so the next refreshLoading is
            // not skipped as a repeat. The overlay is reset, on the main thread, only if this
            // holder is loading or owns the manager; giving up ownership lets the next page claim
            // it. The stub is hidden at once.
            DocScannerLog.debug(TAG, "forceHideCoeViewLoading: Force hiding COE view loading")
            loadingJob?.cancel()
            loadingJob = null
            loadingItemId = null

            if (isLoadingState || loadingHolder == this@PicturePreViewHolder) {
                lifecycleScope?.launch {
                    withContext(Dispatchers.Main) {
                        coeViewLoadingManager?.stopCoeViewLoading()
                        this@PicturePreViewHolder.resetHolder()
                        isLoadingState = false
                        loadingHolder = null
                        DocScannerLog.debug(
                            TAG,
                            "forceHideCoeViewLoading: COE view loading forcefully hidden"
                        )
                    }
                }
            }
            loadingStub?.visibility = View.GONE
        }

        /**
         * 隐藏CoeView加载动画
         */
        private suspend fun hideCoeViewLoading() {
            // Does nothing when no overlay is running. The flag is cleared before switching to the
            // main thread, so a call that overlaps this one returns early.
            DocScannerLog.debug(TAG, "hideCoeViewLoading: Hiding CoeView loading animation")
            if (!isLoadingState) {
                DocScannerLog.warn(TAG, "hideCoeViewLoading: Loading animation is not running, return")
                return
            }
            isLoadingState = false
            withContext(Dispatchers.Main) {
                coeViewLoadingManager?.stopCoeViewLoading()
                this@PicturePreViewHolder.resetHolder()
                DocScannerLog.debug(TAG, "hideCoeViewLoading: Loading animation stopped")
            }
        }

        /**
         * 根据加载状态刷新CoeView加载动画
         */
        fun refreshLoading(
            wrappedItem: Pair<String, DocumentEditFileData>?,
            index: Int?
        ) {
            // With no file data, any overlay on this holder is force-hidden.
            val fileData = wrappedItem?.second
            if (fileData == null) {
                this.loadingItemId = null
                forceHideCoeViewLoading()
                return
            }
            // A tool loading state takes priority: it sets the data's loading flag to false and
            // shows the stub instead of the overlay.
            val operationToolLoading = fileData.isOperationToolLoading
            if (operationToolLoading) {
                fileData.loading = false
            }
            itemView.post { setLoadingStubVisible(operationToolLoading) }
            val itemId = wrappedItem.first
            val isLoading = fileData.loading
            val selectedPosition = editDataManager.selectedIndex
            val isCurrentPage = index != null && index == selectedPosition
            // Only the selected page drives the overlay, and a request for the same item in the
            // same state is skipped. For example, item "a" with loading true, when this holder
            // already has loadingItemId "a" and isLoadingState true, returns here.
            if (!isCurrentPage || (loadingItemId == itemId && isLoadingState == isLoading)) {
                DocScannerLog.debug(
                    TAG,
                    "refreshLoading, isCurrentPage = $isCurrentPage, loadingItemId = $loadingItemId, isLoadingState = $isLoadingState"
                )
                return
            }
            loadingItemId = itemId
            // Any earlier request is cancelled, so only the latest one shows or hides the overlay.
            loadingJob?.cancel()
            loadingJob = lifecycleScope?.launch {
                mutex.withLock {
                    // Under the mutex, the first page to get here creates the manager if needed
                    // and binds it. A different page takes it over through setCurrentHolder.
                    if (loadingHolder == null) {
                        if (coeViewLoadingManager == null) {
                            coeViewLoadingManager = DocumentCoeViewLoadingManager()
                        }
                        coeViewLoadingManager?.bindContainer(itemView)
                        loadingHolder = this@PicturePreViewHolder
                    } else if (loadingHolder != this@PicturePreViewHolder) {
                        setCurrentHolder(this@PicturePreViewHolder)
                    }
                }
                if (isLoading) {
                    if (!isLoadingState) {
                        showCoeViewLoading(fileData)
                    }
                } else {
                    hideCoeViewLoading()
                }
            }
        }

        /**
         * 释放CoeView资源
         */
        fun releaseCoeView() {
            // Unbinds the manager only when this holder owns it. Unlike resetHolder, it restores
            // visibility without firing onAnimationEnd, then cancels any pending loading job.
            DocScannerLog.debug(
                TAG,
                "releaseCoeView: Releasing COE view for ViewHolder"
            )
            if (loadingHolder == this@PicturePreViewHolder) {
                coeViewLoadingManager?.unbindContainer()
                loadingHolder = null
            }
            loadingContainer.visibility = View.GONE
            scaleImageView.visibility = View.VISIBLE
            tipContainer.visibility = View.VISIBLE
            this@PicturePreViewHolder.loadingItemId = null
            this@PicturePreViewHolder.isLoadingState = false
            this@PicturePreViewHolder.loadingJob?.cancel()
            this@PicturePreViewHolder.loadingJob = null
            loadingStub?.visibility = View.GONE
        }
        /**
         * 刷新画布
         */
        fun refreshScaleImage() {
            scaleImageView?.resizeImageViewIfNeed()
        }

        /**
         * 绑定数据到当前 ViewHolder。
         */
        @SuppressLint("CheckResult")
        fun bindData(wrappedData: Pair<String, DocumentEditFileData>?, position: Int) {
            // The checks run in order. A rotation in progress skips the bind. A rotation request
            // starts dealRotate. A compare state shows the pre-processed file. The first bind
            // after a compare shows the edited file again and ends the compare.
            DocScannerLog.debug(TAG, "bind data position=$position")
            val data = wrappedData?.second ?: return
            if (data.isRotating) {
                return
            }

            if (data.isHandleRotation()) {
                dealRotate(data)
                return
            }

            if (data.handleCompareState) {
                pendingCompare = true
                dealCompare(data.documentInfo.preProcessFile)
                return
            }
            if (pendingCompare) {
                dealCompare(data.documentInfo.editFile)
                pendingCompare = false
                return
            }

            // The delete button starts each normal bind hidden. Content descriptions carry a
            // 1-based page number, so position 0 is read as page 1.
            deleteButton.visibility = View.INVISIBLE
            context?.let {
                deleteButton.contentDescription = (it.getString(StringResources.q) + (position + 1))
            }
            context?.let {
                scaleImageView.contentDescription = (it.getString(StringResources.P1) + (position + 1))
            }

            // Only the selected page passes its position, so only its decode job is kept in
            // imageJob.
            if (position == editDataManager.selectedIndex) {
                refreshImage(wrappedData, position)
            } else {
                refreshImage(wrappedData)
            }

            deleteButton?.setOnClickListener(::onDeleteClicked)
        }
    }
    /**
     * Payload strings used for partial binds, and the two view types.
     */
    companion object {
        private const val TAG = "DocumentEditPicturePreviewAdapter"
        private const val PAY_LOAD_REFRESH_LOADING = "pay_load_refresh_loading"
        private const val PAY_LOAD_FORCE_HIDE_LOADING = "pay_load_force_hide_loading"
        private const val PAY_LOAD_REFRESH_IMG = "pay_load_refresh_img"
        private const val PAY_LOAD_RESIZE_IMG = "pay_load_resize_img"
        private const val ITEM_VIEW_TYPE_ADD = 2
        private const val ITEM_VIEW_TYPE_ITEM = 1
        /**
         * Taken from the application context when the companion object is first used. The tip
         * layout in onMeasured reads its dimensions from it.
         */
        private val resources: Resources = AppContextHolder.getAppContext().resources
    }
}
