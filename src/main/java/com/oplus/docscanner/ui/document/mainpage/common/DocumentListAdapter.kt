/*
 * Backs a RecyclerView of scanned documents with a header placeholder at adapter position 0, a
 * footer placeholder at the end, and the documents in between, so adapter position p shows
 * documents[p - 1]. setDocuments replaces the list and uses item-level notifications when exactly
 * one document is added or removed. moveItem reorders the list during drags and reports the change
 * to the listener. updateItemViews rebinds the off-screen rows when drag mode changes. After a
 * single insert, lastItemReady keeps the new last document invisible until refreshLastItem or
 * refreshAll marks it ready. The attached RecyclerView is kept for visible-range queries and must
 * use a LinearLayoutManager.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.DocScannerLog
import app.resources.DimenResources
import app.resources.LayoutRes
import appcontext.AppContextHolder
import com.bumptech.glide.Glide
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import kotlin.math.abs
import kotlin.math.max

class DocumentListAdapter(private val listener: OnItemEventListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "DocumentListAdapter"
    }

    /**
     * 记录最后一个item是否准备就绪，如果初始化时没有查到，后再补刷
     */
    private var lastItemReady = false

    /**
     * Set by updateItemViews to true when a drag starts and to false when it ends.
     */
    private var selectState = false

    /**
     * Captured in onAttachedToRecyclerView; updateItemViews does nothing while it is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Documents in display order; index i is bound at adapter position i + 1.
     */
    private val documents = ArrayList<DocumentInfo>()

    /**
     * Returns the first index where the two lists disagree, or documentsSize - 1 when the shorter
     * list is a prefix of the other. setDocuments passes the old list second on a one-item
     * removal, so the fallback is the removed last index: old [A,B,C] and new [A,B] give 2.
     */
    private fun findFirstDifference(fileList: List<DocumentInfo>, documents: List<DocumentInfo>): Int {
        val size = fileList.size
        val documentsSize = documents.size
        val minSize = minOf(size, documentsSize)

        for (i in 0 until minSize) {
            if (fileList[i] != documents[i]) {
                return i
            }
        }
        return documentsSize - 1
    }

    /**
     * Only forwards to the listener; this adapter's list changes when setDocuments is next called.
     */
    fun deleteDocument(info: DocumentInfo) {
        listener.onDeleteDocument(info)
    }

    /**
     * Header and footer exist only while there is at least one document: 3 documents give 5 items,
     * and none give 0.
     */
    override fun getItemCount(): Int = if (documents.isEmpty()) 0 else documents.size + 2

    /**
     * Type 1 is the header, 0 a document and 2 the footer; with 5 items, positions 1 to 3 are type
     * 0 and position 4 is type 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (documents.isEmpty()) return 1
        if (position < 1) return 1
        if (position < itemCount - 1) return 0
        return 2
    }

    /**
     * Takes adapter positions and subtracts the header to get list indices, ignoring a move onto
     * itself or any index outside the list. Removing the document and reinserting it at the target
     * index gives the dragged order in both directions.
     */
    fun moveItem(fromAdapterPosition: Int, toAdapterPosition: Int) {
        val fromPosition = fromAdapterPosition - 1
        val toPosition = toAdapterPosition - 1
        if (fromPosition == toPosition) return
        if (fromPosition < 0 || fromPosition >= documents.size) return
        if (toPosition < 0 || toPosition >= documents.size) return

        val movedDocument = documents[fromPosition]
        documents.remove(movedDocument)
        documents.add(toPosition, movedDocument)

        // Titles show the position, so the whole span between both ends is rebound after the move to renumber it.
        notifyItemMoved(fromAdapterPosition, toAdapterPosition)

        // 更新两个位置之间（含两端）的 item（因为它们的序号发生了变化）
        notifyItemRangeChanged(minOf(fromAdapterPosition, toAdapterPosition), abs(toAdapterPosition - fromAdapterPosition) + 1)

        // The listener receives list indices, not adapter positions: dragging adapter position 3
        // to 1 reports 2 to 0.
        listener.onItemMoved(fromPosition, toPosition)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDocuments(fileList: List<DocumentInfo>) {
        // An empty list also drops the header and footer, so every row goes.
        if (fileList.isEmpty()) {
            documents.clear()
            notifyDataSetChanged()
            return
        }
        val size = fileList.size
        val old = documents.size
        // Only a change in size by exactly one uses item-level notifications. Any other change,
        // including new contents at the same size, rebinds everything and marks the last item
        // ready.
        when (size - old) {
            1 -> {
                documents.clear()
                documents.addAll(fileList)
                lastItemReady = false
                // The new document lands just before the footer: growing from 3 to 4 inserts
                // adapter position 4, which stays invisible while lastItemReady is false. Growing
                // from zero also adds the header and footer, so everything is refreshed.
                if (old == 0) notifyDataSetChanged() else notifyItemInserted(old + 1)
            }

            -1 -> {
                // Computed against the old list before it is replaced. With old [A,B,C] and new
                // [A,C] it gives 1, so adapter position 2 is removed and one row from position 2
                // is rebound to renumber its title. Removing the last document gives a count of 0.
                val difference = findFirstDifference(fileList, documents)
                documents.clear()
                documents.addAll(fileList)
                notifyItemRemoved(difference + 1)
                val count = size - difference
                if (count > 0) {
                    notifyItemRangeChanged(difference + 1, count)
                }
            }

            else -> {
                documents.clear()
                documents.addAll(fileList)
                lastItemReady = true
                notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAll() {
        lastItemReady = true
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row outside the visible range and leaves the visible rows alone. With 10 items
     * and rows 3 to 6 visible, it changes rows 0 to 2 and 7 to 9. The first visible position can
     * be -1, which max clamps to 0, and a failing notification is logged rather than thrown.
     */
    fun updateItemViews(position: Int, selected: Boolean) {
        if (documents.isEmpty()) return
        selectState = selected
        recyclerView?.let {
            val manager = it.layoutManager as LinearLayoutManager
            val start = max(manager.findFirstVisibleItemPosition(), 0)
            val end = manager.findLastVisibleItemPosition()
            DocScannerLog.debug(TAG, "updateItemView start:$start  end:$end  selectState:$selected")
            runCatching {
                if (start > 0) {
                    notifyItemRangeChanged(0, start)
                }
                if (end < itemCount - 1) {
                    notifyItemRangeChanged(end + 1, itemCount - end - 1)
                }
            }.onFailure {
                DocScannerLog.warn(TAG, "updateItemView onFailure:${it.message}")
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshLastItem() {
        if (documents.isEmpty()) {
            notifyDataSetChanged()
            return
        }
        lastItemReady = true
        notifyItemChanged(itemCount - 2)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d(TAG, "onBindViewHolder: position=$position")
        if (holder is DocumentItemViewHolder) {
            // Shifted by one to skip the header.
            val info = documents[position - 1]
            holder.documentInfo = info
            holder.itemPosition = info.fileVersion
            // Only the last document slot can be hidden, and only until lastItemReady is set.
            if (position == itemCount - 2 && !lastItemReady) {
                holder.itemView.visibility = View.INVISIBLE
            } else {
                holder.itemView.visibility = View.VISIBLE
            }
            DocScannerLog.debug(TAG, "onBindViewHolder $position,$selectState")
            // The signature keys Glide's cache on the icon's modification time, so a rewritten
            // thumbnail at the same path is loaded again instead of being served from the cache.
            Glide.with(AppContextHolder.getAppContext())
                .load(info.iconFile)
                .signature(com.bumptech.glide.signature.ObjectKey(info.iconFile.lastModified()))
                .placeholder(null)
                .centerCrop()
                .into(holder.imageView)
            // The title is the adapter position rather than a stored number, so any move or
            // removal must rebind the affected rows.
            holder.titleView.text = position.toString()
        } else if (holder is PlaceholderViewHolder) {
            // Header and footer share one width taken from a dimension resource.
            val pageWidth = holder.itemView.context.resources.getDimensionPixelSize(DimenResources.placeholderWidth)
            val layoutParams = holder.itemView.layoutParams
            layoutParams.width = pageWidth
            holder.itemView.layoutParams = layoutParams
        }
    }

    /**
     * View types follow getItemViewType; any type other than 0 or 1 inflates the footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        LayoutRes.documentItem,
                        parent, false
                    )
                DocumentItemViewHolder(view, listener)
            }

            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        LayoutRes.headerPlaceholder,
                        parent, false
                    )
                PlaceholderViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        LayoutRes.footerPlaceholder,
                        parent, false
                    )
                PlaceholderViewHolder(view)
            }
        }
    }

    /**
     * Callbacks to the owner; onItemMoved receives list indices.
     */
    interface OnItemEventListener {
        fun onItemClick(position: Int)

        fun onItemMoved(fromPosition: Int, toPosition: Int)

        fun onDeleteDocument(document: DocumentInfo)
    }

}
