/*
 * Shows a list of edit tools in a RecyclerView and reports taps to an OnToolClickListener. Four
 * tool tags form a single-selection group: tapping one toggles it, clears the others, and swaps
 * its icon and name colour to active variants. The item tagged "rotate" keeps an accumulated angle
 * in the adapter, so a recycled or rebound icon returns to the last rotation.
 * GridSpacingDecoration adds edge insets before the first item and after the last, mirrored in
 * right-to-left locales.
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import appres.ColorResources
import appres.DimenResources
import appres.IdRes
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources3.ColorResIds
import com.oplus.docscanner.common.utils.DuplicateClickUtils
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditOperationToolData
import java.util.Locale

/**
 * itemLayoutRes is the layout inflated for every row, and it must contain the toolName and
 * toolIcon ids for text and icons to show.
 */
class EditToolAdapter(
    private val itemLayoutRes: Int,
) : RecyclerView.Adapter<EditToolAdapter.ToolViewHolder>() {

    /**
     * Holds the same objects passed to setItems, so toggling isSelected here also changes the
     * caller's data.
     */
    private val items = mutableListOf<DocumentEditOperationToolData>()
    private var clickListener: OnToolClickListener? = null
    /**
     * Drops by 90 on each startRotateAnimation call, so after three calls it is -270, and bindIcon
     * reapplies it on every rebind.
     */
    private var rotationAngle = 0f

    fun startRotateAnimation(recyclerView: RecyclerView, position: Int) {
        rotationAngle -= 90f
        val rotateIndex = items.indexOfFirst { it.toolTag == "rotate" }
        // The rotate row is found by tag, not by the position argument. If its holder is not
        // attached, only rotationAngle changes, and the next bind shows the new angle without
        // animating.
        val holder = recyclerView.findViewHolderForAdapterPosition(rotateIndex) as? ToolViewHolder
        val itemView = holder?.itemView?.findViewById<ImageView>(IdRes.toolIcon)
        // Turns the icon by the same -90 added to rotationAngle, over 200 ms, so the animated
        // result matches what a later rebind sets.
        itemView?.animate()?.rotationBy(-90f)?.setDuration(200)?.setInterpolator(LinearInterpolator())?.start()
    }

    fun setItems(data: List<DocumentEditOperationToolData>) {
        items.clear()
        items.addAll(data)
    }

    fun setClickListener(listener: OnToolClickListener?) {
        clickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        // Replaces any background from the inflated layout, so rows draw no background of their
        // own.
        view.background = ColorDrawable(Color.TRANSPARENT)
        return ToolViewHolder(view)
    }

    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    /**
     * Inner so the holder can read items and rotationAngle and call notifyItemChanged on the
     * adapter.
     */
    inner class ToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText: TextView? = itemView.findViewById(IdRes.toolName)
        private val iconView: ImageView? = itemView.findViewById(IdRes.toolIcon)

        fun bind(item: DocumentEditOperationToolData, position: Int) {
            nameText?.text = item.toolName
            bindIcon(item)
            bindNameColor(item)
            itemView.isClickable = item.isClickable
            if (!item.isClickable) {
                // Clearing the listener also drops the previous item's handler from a recycled
                // holder. isClickable is reset afterwards because setOnClickListener marks the
                // view clickable again.
                itemView.setOnClickListener(null)
                itemView.isClickable = false
                return
            }
            itemView.setOnClickListener {
                if (!DuplicateClickUtils.isDuplicateClick()) {
                    // Toggle rule: tapping a selected tool leaves no tool of the group selected.
                    // Tapping an unselected one selects it and deselects the others.
                    if (isSelectableTag(item.toolTag)) {
                        val currentlySelected = item.isSelected
                        clearOtherSelections(position)
                        item.isSelected = !currentlySelected
                        // Updates the visible row at once; notifyItemChanged then rebinds it from
                        // the same item.
                        bindIcon(item)
                        bindNameColor(item)
                        notifyItemChanged(position)
                    }
                    // Runs for every non-duplicate tap, selectable or not, after selection has
                    // changed, so the listener sees the new isSelected.
                    clickListener?.onToolClick(item, position)
                }
            }
        }

        private fun bindIcon(item: DocumentEditOperationToolData) {
            val iconRes = if (item.isSelected && isSelectableTag(item.toolTag)) {
                getActiveIconRes(item.thumbRes)
            } else {
                item.thumbRes
            }
            val isRotate = item.toolTag == "rotate"
            // Holders are recycled, so any running animation is stopped and non-rotate icons are
            // reset to 0 in case the holder last showed the rotate tool.
            iconView?.animate()?.cancel()
            if (!isRotate) {
                iconView?.clearAnimation()
                iconView?.rotation = 0f
            }
            iconView?.setImageResource(iconRes)
            if (isRotate) {
                // Set after the image so the rotate icon keeps the adapter-wide accumulated angle.
                iconView?.rotation = rotationAngle
            }
        }

        private fun bindNameColor(item: DocumentEditOperationToolData) {
            val color = if (item.isSelected && isSelectableTag(item.toolTag)) {
                ContextCompat.getColor(itemView.context, ColorResIds.highlightText)
            } else {
                ContextCompat.getColor(itemView.context, ColorResources.toolNameText)
            }
            nameText?.setTextColor(color)
        }

        // Resolves the "<name>_active" drawable variant, falling back to the given resource.
        private fun getActiveIconRes(resId: Int): Int {
            val name = itemView.context.resources.getResourceEntryName(resId) + "_active"
            val pkg = itemView.context.packageName
            val activeRes = itemView.context.resources.getIdentifier(name, "drawable", pkg)
            // getIdentifier returns 0 when no drawable with that name exists, for example
            // "ic_crop_active" for "ic_crop". The original icon is then kept.
            return if (activeRes != 0) activeRes else resId
        }
    }

    /**
     * These four tags make up the single-selection group; every other tag is only reported to the
     * listener.
     */
    private fun isSelectableTag(tag: String): Boolean {
        return tag == "/deshadow/infer" || tag == "/demoire/infer" || tag == "de_reflection" || tag == "de_blur"
    }

    /**
     * Deselects every other selected member of the group and rebinds each changed row.
     */
    private fun clearOtherSelections(position: Int) {
        items.forEachIndexed { index, data ->
            if (isSelectableTag(data.toolTag) && index != position && data.isSelected) {
                data.isSelected = false
                notifyItemChanged(index)
            }
        }
    }

    interface OnToolClickListener {
        fun onToolClick(item: DocumentEditOperationToolData, position: Int)
    }

    companion object {
    }

    /**
     * orientation picks the axis that gets spacing; spanCount picks the vertical gap between
     * items.
     */
    class GridSpacingDecoration(
        private val orientation: Int,
        private val spanCount: Int,
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The direction comes from the default locale, not from the RecyclerView's own layout
            // direction.
            val isRtl = if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                ViewCompat.LAYOUT_DIRECTION_RTL) {
                true
            } else {
                false
            }
            val itemPosition = parent.getChildAdapterPosition(view)
            val spacingVertical = when (spanCount) {
                2 -> view.context.resources.getDimensionPixelSize(DimenResources.itemSpacingTwoSpan)
                3 -> view.context.resources.getDimensionPixelSize(DimenResources.itemSpacingThreeSpan)
                else -> view.context.resources.getDimensionPixelSize(DimenResources.itemSpacing)
            }
            val itemCount = parent.adapter?.itemCount ?: 0
            val isFirst = itemPosition == 0
            // With one item, isFirst wins, so that item gets only the leading edge inset.
            val isLast = itemPosition + 1 == itemCount
            val edgeInset = view.context.resources.getDimensionPixelSize(DimenResources.edgeSpacing)
            val gap = view.context.resources.getDimensionPixelSize(DimenResources.itemSpacing)
            if (orientation == RecyclerView.HORIZONTAL) {
                // Example with three items in a left-to-right locale: item 0 gets left=edge; item
                // 1 gets left=gap; item 2 gets left=gap and right=edge. Horizontal gaps always use
                // itemSpacing, whatever spanCount is.
                val (leftSpace, rightSpace) = when {
                    isFirst -> edgeInset to 0
                    isLast -> gap to edgeInset
                    else -> gap to 0
                }
                if (isRtl) {
                    outRect.left = rightSpace
                    outRect.right = leftSpace
                } else {
                    outRect.left = leftSpace
                    outRect.right = rightSpace
                }
            } else {
                // Same pattern as the horizontal branch, with the span-dependent vertical spacing
                // between items and edgeInset at the top of the first item and the bottom of the
                // last.
                val (topSpace, bottomSpace) = when {
                    isFirst -> edgeInset to 0
                    isLast -> spacingVertical to edgeInset
                    else -> spacingVertical to 0
                }
                outRect.top = topSpace
                outRect.bottom = bottomSpace
            }
        }
    }
}
