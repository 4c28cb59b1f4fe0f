package com.oplus.docscanner.ui.document.viewpicture

import android.content.Context
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView
import com.oplus.docscanner.common.utils.ImageUtils
import res.IdRes
import res.LayoutRes
import java.io.File

/**
 * One zoomable page per picture path for the picture viewer's pager. A tap on a page goes to the
 * click listener, a pinch or double-tap zoom to the scale listener.
 */
class ViewPictureAdapter(
    private val context: Context?,
    private val pictures: List<String>
) : RecyclerView.Adapter<ViewPictureAdapter.PictureHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var listener: OnItemClickListener? = null
    private var scaleListener: (() -> Unit)? = null

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setScaleListener(listener: (() -> Unit)?) {
        scaleListener = listener
    }

    override fun getItemCount(): Int = pictures.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureHolder {
        val view = LayoutInflater.from(context ?: parent.context)
            .inflate(LayoutRes.viewPictureItem, parent, false)
        return PictureHolder(view.findViewById(IdRes.viewPictureImage)!!, view)
    }

    override fun onBindViewHolder(holder: PictureHolder, position: Int) {
        val imageView = holder.imageView
        val width = imageView.resources.displayMetrics.widthPixels
        val height = imageView.resources.displayMetrics.heightPixels
        imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(File(pictures[position]), width, height, false))
        imageView.onScaleListener = { scaleListener?.invoke() }
        imageView.imageStatusListener = object : ScannerScaleImageView.ImageStatusListener {
            override fun onSingleTapConfirmed(e: MotionEvent) {
                listener?.onItemClick(holder.bindingAdapterPosition)
            }

            override fun onSingleTapUp3(e: MotionEvent) {}

            override fun onMatrixChanged(matrix: Matrix) {}
        }
    }

    class PictureHolder(val imageView: ScannerScaleImageView, itemView: android.view.View) :
        RecyclerView.ViewHolder(itemView)
}
