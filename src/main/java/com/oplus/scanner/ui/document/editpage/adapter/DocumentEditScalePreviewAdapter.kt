/*
 * Shows each edit page as a zoomable preview in a RecyclerView and reports single taps back by
 * adapter position. The item count comes from the shared data manager's full edit-file list, while
 * binding reads that manager's visible items, so a position with no visible entry loads no image.
 * Each holder decodes its page file on the IO dispatcher inside the supplied lifecycle scope. It
 * keeps the running Job in the image view's tag so a rebind of a recycled view cancels the
 * previous load.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.oplus.scanner.R
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The scope may be null, in which case no page image is ever loaded.
 */
class DocumentEditScalePreviewAdapter(private val lifecycleScope: LifecycleCoroutineScope?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val documentEditDataManager: DocumentEditDataManager by lazy {
        DocumentEditDataManager.getInstance()
    }

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(
            R.layout.document_edit_item_image_page_scale_preview,
            parent,
            false
        )
        return PictureScalePreViewHolder(view)
    }

    override fun getItemCount(): Int {
        return documentEditDataManager.getEditFileDataList().size
    }

    override fun getItemViewType(position: Int): Int {
        // There is only one view type, so every holder is a PictureScalePreViewHolder, which the
        // cast in onBindViewHolder relies on.
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val editFileList = documentEditDataManager.getVisibleItems()
        (holder as PictureScalePreViewHolder).bind(editFileList.getOrNull(position), position)
    }

    inner class PictureScalePreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val scaleImageView: ScannerScaleImageView

        private val containerLayout: LinearLayout

        init {
            containerLayout = itemView.findViewById(R.id.ll_container)
            scaleImageView = itemView.findViewById(R.id.image_scale_view)
        }

        /**
         * The decode runs on the IO dispatcher, and the possibly null bitmap is handed back to the
         * calling coroutine's context.
         */
        private suspend fun loadBitmap(file: File): Bitmap? {
            return withContext(Dispatchers.IO) {
                ImageUtils.decodeFileSafely(file, false)
            }
        }

        // Cancels any load still running for this view before starting a new one
        private fun loadImage(adapter: DocumentEditScalePreviewAdapter, fileData: DocumentEditFileData) {
            (scaleImageView.tag as? Job)?.cancel()
            // With a null scope the job is null and the tag is cleared, so a later bind has
            // nothing to cancel.
            val job = adapter.lifecycleScope?.launch {
                val bitmap = loadBitmap(fileData.documentInfo.editFile)
                scaleImageView.setImageBitmap(bitmap)
            }
            scaleImageView.tag = job
        }

        /**
         * Only the second element of the pair is used; the string is ignored here.
         */
        fun bind(fileData: Pair<String, DocumentEditFileData?>?, position: Int) {
            LogUtils2.logDebug(TAG, "bind ")
            fileData?.second?.let {
                // The load is posted to the container, so it starts in a later main-thread message
                // rather than during bind.
                containerLayout.post {
                    loadImage(this@DocumentEditScalePreviewAdapter, it)
                }
            }

            // 设置单击监听
            this.scaleImageView.imageStatusListener = (
                object : ScannerScaleImageView.ImageStatusListener {
                override fun onMatrixChanged(matrix: Matrix) {
                }

                override fun onSingleTapUp3(e: MotionEvent) {
                }

                override fun onSingleTapConfirmed(event: MotionEvent) {
                    // The position is captured when the view is bound, and the listener field is
                    // read at tap time.
                    onItemClickListener?.onItemClick(position)
                }
            })
        }
    }

    companion object {
        private const val TAG = "DocumentEditScalePreviewAdapter"
    }
}
