/*
 * Runs long-press drag reordering in a RecyclerView by hiding the touched row and floating a copy
 * of it on the window's root view. onSelectedChanged builds and places the copy, onChildDraw keeps
 * it over the row's screen position on every frame, onMove relabels it and passes the swap to the
 * adapter, and clearView removes it and restores the row. selectedHolder is the state these calls
 * share: it is set on selection and replaced on the next one.
 */
package com.oplus.docscanner.ui.document.dragsort

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.log.DocScannerLog
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.garberex.appcompat.textview.COUITextView
import com.oplus.docscanner.ui.document.dragsort.DragSortAdapter.DragSortViewHolder
import resources.R
import java.util.Locale

class DragSwipeCallback(private val adapter: DragSortAdapter) : ItemTouchHelper.Callback() {

    /**
     * Holds the floating copy. clearView takes its view off the root but does not null it, so the
     * idle branch can still animate the last copy.
     */
    private var selectedHolder: DragSortViewHolder? = null

    //创建副本viewHolder
    private fun createDragView(view: View): DragSortViewHolder {
        // With a null parent, the copy's size comes only from the LayoutParams set below, which
        // copy the source row's width and height.
        val viewHolder = DragSortViewHolder(
            LayoutInflater.from(view.context).inflate(R.layout.tv_item_drag_preview, null), null
        )
        // The !! makes a row without these two views throw. The same drawable object is then set
        // on the copy.
        val fromImage = view.findViewById<COUIRoundImageView>(R.id.titleImage)!!.drawable
        val fromText = view.findViewById<COUITextView>(R.id.title)!!.text
        viewHolder.thumbnailView.setImageDrawable(fromImage)
        viewHolder.pageText.text = fromText
        val params = ViewGroup.LayoutParams(view.width, view.height)
        viewHolder.itemView.layoutParams = params
        return viewHolder
    }

    /**
     * 处理选中的副本状态
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

        // Any non-idle state starts this, but no swipe flags are given, so in practice it is a
        // drag. The previous copy is removed first so the root never holds two.
        if (viewHolder is DragSortViewHolder && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //removeDragging
            DocScannerLog.d(TAG, "onItemSelected ${viewHolder.absoluteAdapterPosition}")
            (viewHolder.itemView.rootView as ViewGroup).removeView(selectedHolder?.itemView)
            //add new dragging
            selectedHolder = createDragView(viewHolder.itemView)
            (viewHolder.itemView.rootView as ViewGroup).addView(selectedHolder?.itemView)

            // Putting the copy at the row's screen coordinates makes it appear exactly over the
            // row before the row is hidden.
            val location = IntArray(2)
            viewHolder.itemView.getLocationOnScreen(location)
            selectedHolder?.itemView?.x = location[0].toFloat()
            selectedHolder?.itemView?.y = location[1].toFloat()

            // The row is hidden, not removed, so RecyclerView keeps moving it while only the copy
            // shows. Clicks stay off until clearView.
            viewHolder.itemView.visibility = View.INVISIBLE
            selectedHolder?.startLiftAnimation()
            adapter.handleRemove(viewHolder.bindingAdapterPosition)
            viewHolder.clickEnabled = false
        }
        // Here viewHolder may be null, hence the safe calls.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            DocScannerLog.d(TAG, "onItemDrop ${viewHolder?.absoluteAdapterPosition}")
            selectedHolder?.startDropAnimation()
        }
    }
    /**
     * Swipe flags are 0 in getMovementFlags, so this only logs.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        DocScannerLog.d(TAG, "onSwiped ${viewHolder.bindingAdapterPosition}")
    }

    /**
     * Undoes what onSelectedChanged set up: it removes the copy, shows the row again and turns
     * clicks back on.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        DocScannerLog.d(TAG, "clearView ${viewHolder.absoluteAdapterPosition}")
        super.clearView(recyclerView, viewHolder)
        (viewHolder.itemView.rootView as ViewGroup).removeView(selectedHolder?.itemView)
        viewHolder.itemView.visibility = View.VISIBLE
        adapter.handleDragEnd(viewHolder)
        (viewHolder as? DragSortViewHolder)?.clickEnabled = true
    }

    /**
     * Drag is allowed in all four directions and swipe in none.
     */
    override fun getMovementFlags(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
    ): Int {
        return makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        )
    }

    override fun isLongPressDragEnabled() = true

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // super shifts the hidden row by dX/dY. The row's location is read after this call, so the
        // copy follows the finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

        //副本与原view同步坐标轴
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && selectedHolder != null) {
            val location = IntArray(2)
            viewHolder.itemView.getLocationOnScreen(location)
            selectedHolder?.itemView?.x = location[0].toFloat()
            selectedHolder?.itemView?.y = location[1].toFloat()
        }

    }


    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // The label is 1-based. For example, moving to position 2 in 5 items shows "3 / 5".
        // Returning true tells ItemTouchHelper that the move happened.
        val fromPosition = viewHolder.absoluteAdapterPosition
        val toPosition = target.bindingAdapterPosition
        DocScannerLog.d(
            TAG,
            "onItemSwapped ${viewHolder.bindingAdapterPosition}  &  ${target.bindingAdapterPosition}"
        )
        selectedHolder?.pageText?.let {
            it.text = java.lang.String.format(
                Locale.getDefault(), "%d / %d",
                toPosition + 1, adapter.itemCount
            )
        }
        adapter.moveItem(fromPosition, toPosition)
        return true
    }

    companion object {
        private const val TAG = "DragSwipeCallback"
    }

}
