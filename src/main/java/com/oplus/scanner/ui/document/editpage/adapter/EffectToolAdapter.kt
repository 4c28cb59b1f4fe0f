package com.oplus.scanner.ui.document.editpage.adapter

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditToolAdapter
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditEffectToolData
import res.IdRes

/** The effect tools row; each tool's icon sits on the page's thumbnail once that is loaded. */
class EffectToolAdapter(
    private val toolThumbnail: LiveData<Bitmap?>,
    tools: List<DocumentEditEffectToolData>
) : DocumentEditToolAdapter() {
    private val thumbnailObserver = Observer<Bitmap?> { notifyDataSetChanged() }

    init {
        setItems(tools)
    }

    interface OnItemClickListener {
        fun onItemClick(item: DocumentEditEffectToolData, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) = setOnToolClickListener(object : OnToolClickListener {
        override fun onToolClick(data: DocumentEditEffectToolData, position: Int) = listener.onItemClick(data, position)
    })

    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.findViewById<ImageView>(IdRes.tool_thumb)?.background =
            toolThumbnail.value?.let { BitmapDrawable(holder.itemView.resources, it) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = toolThumbnail.observeForever(thumbnailObserver)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = toolThumbnail.removeObserver(thumbnailObserver)
}
