/*
 * Drag-to-reorder for the card grid in edit mode, driven by ItemTouchHelper and drawn with a
 * floating copy of the picked card added to the window's root view. Selecting a card builds the
 * copy, places it over the card, hides the real card, starts the raise animation and reports the
 * start position. onChildDraw keeps the copy over the moving card, and onMove renumbers the copy's
 * title and forwards each move. clearView removes the copy, shows the card again and reports start
 * and end positions, using the draggingHolder and fromPosition state set at selection.
 */
package sydenia

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.gallery.holder.CardViewHolder
import app.log.DocScannerLog
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.garberex.appcompat.textview.COUITextView
import com.oplus.docscanner.ui.document.scandoc.list.adapter.SydeNiaListAdapter
import res.R
import java.util.Locale

class SydeNiaListCallback(
    private val adapter: SydeNiaListAdapter,
    private val dragListener: DragListener
) : ItemTouchHelper.Callback() {
    /**
     * The floating copy attached to the root view, or null when no drag overlay exists; reset to
     * null in clearView.
     */
    private var draggingHolder: CardViewHolder? = null
    /**
     * Adapter position recorded at drag start, -1 before any drag; passed back in onDragEnd.
     */
    private var fromPosition = -1

    companion object {
    }

    @SuppressLint("InflateParams")
    private fun createDragHolder(view: View): CardViewHolder {
        // Image, title and check state are read from the live card so the copy looks the same.
        val drawable = view.findViewById<COUIRoundImageView>(R.id.card_image).drawable
        val title = view.findViewById<COUITextView>(R.id.card_title).text
        val isChecked = view.findViewById<COUICheckBox>(R.id.check_box).isChecked
        // Inflated without a parent because it is added to the root view later; the explicit
        // layout params give the copy the source card's measured size.
        val itemView = LayoutInflater.from(view.context).inflate(R.layout.card_view_item, null)
        val holder = CardViewHolder(itemView)
        holder.image?.setImageDrawable(drawable)
        holder.title?.text = title
        holder.checkBox?.isChecked = isChecked
        itemView.layoutParams = ViewGroup.LayoutParams(view.width, view.height)
        return holder
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        DocScannerLog.debug("SydeNiaListCallback", "onSelectedChanged actionState=$actionState")
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // When the drag goes idle only the restore animation runs here; the copy is removed in
            // clearView.
            draggingHolder?.startRestore()
        } else if (viewHolder is CardViewHolder) {
            val itemView = viewHolder.itemView
            // Drops any copy left over from an earlier selection, so only one overlay is attached
            // at a time.
            draggingHolder?.itemView?.let { view ->
                (itemView.rootView as ViewGroup).removeView(view)
            }
            val holder = createDragHolder(itemView)
            (itemView.rootView as ViewGroup).addView(holder.itemView)
            draggingHolder = holder
            val location = IntArray(2)
            itemView.getLocationOnScreen(location)
            draggingHolder?.itemView?.x = location[0].toFloat()
            draggingHolder?.itemView?.y = location[1].toFloat()
            // 4 is View.INVISIBLE, which hides the real card but keeps its slot in the layout so
            // the grid does not shift.
            itemView.visibility = 4
            draggingHolder?.startRaise()
            fromPosition = viewHolder.bindingAdapterPosition
            dragListener.onDragStart(fromPosition)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swiping is disabled by the movement flags, so nothing to do here.
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        DocScannerLog.debug("SydeNiaListCallback", "clearView")
        draggingHolder?.let { holder ->
            val view = holder.itemView
            (viewHolder.itemView.rootView as ViewGroup).removeView(view)
            viewHolder.itemView.visibility = View.VISIBLE
            draggingHolder = null
        }
        // Called even when no overlay existed, with whatever fromPosition was last recorded.
        dragListener.onDragEnd(fromPosition, viewHolder.bindingAdapterPosition)
    }

    override fun getAnimationDuration(
        recyclerView: RecyclerView,
        actionState: Int,
        dX: Float,
        dY: Float
    ): Long {
        // A zero duration here makes the card land at once, with no settle animation.
        if (actionState == ItemTouchHelper.ANIMATION_TYPE_DRAG) {
            return 0
        }
        return super.getAnimationDuration(recyclerView, actionState, dX, dY)
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Drag is allowed in all four directions to suit a grid; the swipe flags are 0.
        return makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END,
            0
        )
    }

    override fun isLongPressDragEnabled(): Boolean {
        // Long press starts a drag only when the adapter is both in edit mode and in grid style.
        return adapter.isEditMode() && adapter.isGridStyle()
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // super translates the real card by dX/dY first, so the screen location read below already
        // includes the finger offset.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            draggingHolder?.let {
                val location = IntArray(2)
                viewHolder.itemView.getLocationOnScreen(location)
                it.itemView.x = location[0].toFloat()
                it.itemView.y = location[1].toFloat()
            }
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPage = viewHolder.absoluteAdapterPosition
        val toPage = target.bindingAdapterPosition
        draggingHolder?.title?.let {
            // Shows the 1-based target slot over the total, e.g. target position 2 with 10 items
            // gives "3 / 10".
            val viewText = String.format(
                Locale.getDefault(), "%d / %d",
                toPage + 1, adapter.itemCount
            )
            it.text = viewText
        }
        dragListener.onItemMove(fromPage, toPage)
        // Returning true tells ItemTouchHelper the move was accepted.
        return true
    }
}
