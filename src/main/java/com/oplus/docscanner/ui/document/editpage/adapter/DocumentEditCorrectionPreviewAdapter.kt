/*
 * Shows each document page that has file data as a full-page preview, and lays a CorrectView over
 * the decoded source image for edge correction. The data manager is picked once at construction,
 * either the extraction instance or the regular one, and every count, bind and click reads its
 * current visible items. Binding decodes the page's source file on the IO dispatcher within the
 * given scope. It then, on the main thread, sets the bitmap, replaces any earlier CorrectView and
 * hands everything to the CorrectionViewListener. Clicks store the selected index in the data
 * manager before reporting position, count, source array and file to the ItemSelectedListener.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView
import com.oplus.docscanner.common.utils.DimensionUtils
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.mainpage.extraction.ExtractionEditDataManager
import app.gesture.CorrectView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.DocScannerLog
import res.IdRes
import res.LayoutRes

class DocumentEditCorrectionPreviewAdapter(
    private val lifecycleOwner: LifecycleCoroutineScope?,
    isExtraction: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional; without it a click only updates the data manager's selected index.
     */
    private var listener: ItemSelectedListener? = null
    private var dataManager: DocumentEditDataManager? = if (isExtraction) {
        ExtractionEditDataManager.getInstance()
    } else {
        DocumentEditDataManager.getInstance()
    }
    private var correctionListener: CorrectionViewListener? = null

    fun setItemSelectedListener(listener: ItemSelectedListener) {
        this.listener = listener
    }

    /**
     * Indexes the filtered list, so a position at or beyond its size throws instead of reporting.
     */
    private fun notifyItemSelected(position: Int) {
        val totalCount = itemCount
        val sourceArray = getValidItems()[position].second?.documentInfo?.sourceArray
        val srcFile = getValidItems()[position].second?.documentInfo?.srcFile
        listener?.onItemSelected(
            position,
            totalCount,
            sourceArray,
            srcFile,
        )
    }

    /**
     * Recomputed from the data manager on every call, so it follows the manager's current list
     * rather than a cached copy.
     */
    override fun getItemCount(): Int = getValidItems().size

    override fun getItemViewType(position: Int): Int = 1

    /**
     * Drops pairs with null data, so adapter positions index this filtered list: visibleItems
     * [(a,d1),(b,null),(c,d2)] gives position 0 for a and 1 for c.
     */
    fun getValidItems(): List<Pair<String, DocumentEditFileData?>> {
        return (dataManager?.visibleItems ?: emptyList()).filter { it.second != null }
    }

    fun onItemClick(position: Int) {
        // The filtered position is passed to the data manager as is, before the listener is told.
        dataManager?.setSelectedIndex(position)
        notifyItemSelected(position)
    }

    fun setCorrectionListener(listener: CorrectionViewListener) {
        this.correctionListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips binding when the list has shrunk since the position was handed out.
        if (position < getValidItems().size) {
            (holder as CorrectionPreViewHolder).bind(getValidItems()[position], position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.item_correction_preview, parent, false)
        return CorrectionPreViewHolder(view)
    }

    inner class CorrectionPreViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Set only by initCorrectView and cleared by removeCorrectView, so a holder carries at
         * most one overlay.
         */
        var correctView: CorrectView? = null
            private set
        /**
         * The pending decode for this holder, cancelled before each new one so an older page's
         * result that has not yet reached the main thread is not shown.
         */
        private var loadJob: Job? = null

        // 获取 ViewHolder 中的视图
        private val contentContainer: FrameLayout = itemView.findViewById(IdRes.content_container)
        private val imageView: ScannerScaleImageView = itemView.findViewById(IdRes.image_view)
        private val bottomContainer: FrameLayout? = itemView.findViewById(IdRes.bottom_container)
        private val rootContainer: ViewGroup? = itemView.findViewById(IdRes.root_container)

        // 当前 ViewHolder 绑定的位置
        private var position: Int = -1

        init {
            bottomContainer?.visibility = View.GONE

            // 根据布局列数调整顶部内边距
            val padding =
                if (ScreenUtils2.getLayoutColumns(itemView.context) == 1) {
                    DimensionUtils.dp2px(itemView.context, 80f)
                } else {
                    DimensionUtils.dp2px(itemView.context, 24f)
                }

            // 左、右、下内边距
            val sidePadding = DimensionUtils.dp2px(itemView.context, 24f)
            contentContainer.setPadding(sidePadding, padding, sidePadding, sidePadding)

            // 禁用图片视图的滚动和缩放手势
            imageView.notResponseTouch = true
            imageView.setScrollEnableWhenNotScale(false)
        }

        private fun initCorrectView(
            position: Int,
            bitmap: Bitmap?,
            sourceArray: IntArray?,
        ) {
            // Without a root container no overlay is made and the correction listener is never
            // called.
            if (rootContainer == null) {
                DocScannerLog.warn(
                    "DocumentEditCorrectionPreviewAdapter",
                    "initCorrectView: rootContainer is null",
                )
                return
            }

            // Removes the previous overlay first so a rebound holder does not stack two.
            removeCorrectView()

            val view = CorrectView(itemView.context)
            view.setForceDarkAllowed(false)
            // Keeps every pointer of a gesture on the child that received the first one instead of
            // splitting them across children.
            rootContainer.setMotionEventSplittingEnabled(false)
            rootContainer.addView(view)
            // Drawn above the image and offered touches before it.
            view.bringToFront()
            view.setOnTouchListener { v, event ->
                onTouchIntercept(v, event)
            }
            correctView = view

            imageView?.let { iv ->
                correctionListener?.onCorrectionReady(
                    position,
                    correctView,
                    rootContainer,
                    iv,
                    bitmap,
                    sourceArray,
                )
            }
        }

        /**
         * On down, asks the parents not to intercept so a drag stays on the overlay instead of
         * scrolling the list; on up or cancel this is released. Returning false leaves the
         * CorrectView's own touch handling in place.
         */
        private fun onTouchIntercept(
            v: View,
            event: MotionEvent,
        ): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.parent?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            return false
        }

        private fun loadSrcFile(
            srcFile: File,
            position: Int,
            rectArray: IntArray?,
        ) {
            loadJob?.cancel()
            // With a null scope no job starts and the page shows no image or overlay.
            loadJob = lifecycleOwner?.launch(Dispatchers.IO) {
                val bitmap = ImageUtils.decodeFileSafely(srcFile, false)
                // On a failed decode the earlier image and overlay are left untouched.
                if (bitmap == null) {
                    DocScannerLog.error("DocumentEditCorrectionPreviewAdapter", "bitmap is null")
                    return@launch
                }

                // Switches to the main thread, since the view and listener calls below must run
                // there.
                withContext(Dispatchers.Main) {
                    imageView?.setImageBitmap(bitmap)
                    initCorrectView(position, bitmap, rectArray)
                }
            }
        }

        private fun removeCorrectView() {
            correctView?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
            }
            correctView = null
        }

        /**
         * An item with null data loads nothing; the given position is forwarded to the correction
         * callback once decoding finishes.
         */
        fun bind(
            item: Pair<String, DocumentEditFileData?>,
            position: Int,
        ) {
            this.position = position
            item.second?.let { data ->
                DocScannerLog.debug(
                    "DocumentEditCorrectionPreviewAdapter",
                    "bind position: ${position}, srcFile: ${data.documentInfo.srcFile}",
                )
                loadSrcFile(data.documentInfo.srcFile, position, data.documentInfo.sourceArray)
            }
        }
    }

    /**
     * 纠偏视图回调接口，用于通知外部纠偏视图已就绪。
     */
    interface CorrectionViewListener {
        /**
         * 纠偏视图创建完成后回调。
         *
         * @param position      纠偏视图所在的列表位置。
         * @param correctView   纠偏视图实例。
         * @param container     纠偏视图的父容器。
         * @param imageView     原图展示视图。
         * @param bitmap        纠偏所用的原始位图，可能为 null。
         * @param sourceArray   矩形坐标数组，可能为 null。
         */
        fun onCorrectionReady(
            position: Int,
            correctView: CorrectView?,
            container: ViewGroup,
            imageView: ScannerScaleImageView,
            bitmap: Bitmap?,
            sourceArray: IntArray?,
        )
    }

    interface ItemSelectedListener {
        fun onItemSelected(
            position: Int,
            totalCount: Int,
            sourceArray: IntArray?,
            srcFile: File?,
        )
    }

    companion object {
    }
}
