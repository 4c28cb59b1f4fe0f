/*
 * Drives a RecyclerView of edit tools, each row showing a name, a thumbnail and a check mark on
 * the one selected position. Callers load rows with setItems and move the selection with
 * setSelectedPosition, which refreshes only the old and new rows; bind compares each row's
 * position with selectedPosition to show or hide the check. Taps on clickable, unselected rows
 * reach the registered OnToolClickListener after a DuplicateClickUtils check.
 * SpacingItemDecoration adds edge and between-item gaps, mirrored for right-to-left locales.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.TextUtilsCompat
import androidx.recyclerview.widget.RecyclerView
import com.oplus.docscanner.common.utils.DuplicateClickUtils
import com.oplus.docscanner.common.utils.setSelectableDescription
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditEffectToolData
import res.DimenResources
import res.IdRes
import res.LayoutRes
import java.util.Locale

open class DocumentEditToolAdapter: RecyclerView.Adapter<DocumentEditToolAdapter.ToolViewHolder>() {
    /**
     * Index of the checked tool, starting at 0; it is not range-checked, so selectedItem is null
     * when the list is empty or the index is past its end.
     */
    private var selectedPosition: Int = 0
    private var listener: OnToolClickListener? = null
    private val items = mutableListOf<DocumentEditEffectToolData>()

    val selectedItem: DocumentEditEffectToolData?
        get() = items.getOrNull(selectedPosition)

    fun getSelectedPosition(): Int = selectedPosition

    fun setOnToolClickListener(listener: OnToolClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.item_edit_tool, parent, false)
        view.background = ColorDrawable(Color.TRANSPARENT)
        return ToolViewHolder(view)
    }

    fun setSelectedPosition(position: Int) {
        // Setting the same position again would only rebind the same row twice.
        if (selectedPosition == position) return
        val previousSelectedPosition = selectedPosition
        selectedPosition = position
        // Rebinding both rows moves the check mark, e.g. going from 2 to 5 refreshes rows 2 and 5
        // and nothing else.
        notifyItemChanged(previousSelectedPosition)
        notifyItemChanged(position)
    }

    fun setItems(datas: List<DocumentEditEffectToolData>) {
        items.clear()
        items.addAll(datas)
    }

    interface OnToolClickListener {
        fun onToolClick(data: DocumentEditEffectToolData, position: Int)
    }

    inner class ToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText: TextView? = itemView.findViewById(IdRes.tool_name)
        private val iconView: ImageView? = itemView.findViewById(IdRes.tool_thumb)
        private val checkView: ImageView? = itemView.findViewById(IdRes.tool_check)

        fun bind(item: DocumentEditEffectToolData, position: Int) {
            nameText?.text = item.toolName
            iconView?.setImageResource(item.thumbRes)
            val isSelected = position == selectedPosition
            checkView?.visibility = if (isSelected) View.VISIBLE else View.GONE
            // The accessibility description carries the selected state, read from the check mark's
            // visibility just set above.
            itemView.setSelectableDescription(item.toolName, checkView?.visibility == View.VISIBLE)
            if(item.isClickable) {
                itemView.isEnabled = true
                itemView.setOnClickListener {
                    // A tap on the row that is already checked, or one flagged as a repeat click,
                    // is dropped, so the listener hears about changes of tool.
                    if (DuplicateClickUtils.isDuplicateClick() || checkView?.visibility == View.VISIBLE) return@setOnClickListener
                    listener?.onToolClick(item, position)
                }
            } else {
                itemView.isClickable = false
            }
        }
    }

    class SpacingItemDecoration(private val spacing: Int, private val orientation: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            val layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
            val isRTL = layoutDirection == View.LAYOUT_DIRECTION_RTL
            val edgeSpacing = view.context.resources.getDimensionPixelSize(DimenResources.edit_tool_edge_spacing)


            val itemCount = parent.adapter?.itemCount ?: 0
            val isFirst = position == 0
            val isLast = position + 1 == itemCount
            // Pairs are (leading, trailing) gaps. With spacing 8, edgeSpacing 16 and three items
            // this gives (16,0), (8,0), (8,16); a single item matches isFirst first and gets
            // (16,0).
            val (left, right) = when {
                isFirst -> {
                    edgeSpacing to 0
                }

                isLast -> {
                    spacing to edgeSpacing
                }

                else -> {
                    spacing to 0
                }
            }

            if (orientation == RecyclerView.HORIZONTAL) {
                // In right-to-left locales the leading gap goes on the right, so the first item's
                // edge gap sits at the visual start.
                if (isRTL) {
                    outRect.left = right
                    outRect.right = left
                } else {
                    outRect.left = left
                    outRect.right = right
                }
            } else {
                // Vertical lists use the same pair as top and bottom gaps, with no direction swap.
                outRect.top = left
                outRect.bottom = right
            }
        }
    }

}
