/*
 * Handles long-press drag reordering of the document list and a delete popup shown on the held
 * item. When ItemTouchHelper selects a DocumentItemViewHolder, onSelectedChanged records it, puts
 * the adapter into drag mode and opens the popup. The first onMove closes the popup and forwards
 * the move to DocumentListAdapter.moveItem, unless the header or footer is involved.
 * chooseDropTarget decides which neighbour the dragged item swaps with, and the return to idle
 * takes the adapter out of drag mode. Choosing delete passes the document captured when the popup
 * opened to the adapter.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.log.DocScannerLog
import app.resources.ColorResources
import app.resources.DimenResources
import app.resources.IdRes
import app.resources.LayoutRes
import app.resources.StringResources
import app.resources.StyleResources
import app.resources3.DimenIds
import app.theme.ThemeUtils
import app.uiutil.AnimLevelProvider
import app.uiutil.FeatureSwitch
import com.garberex.appcompat.poplist.RoundFrameLayout
import com.garberex.appcompat.poplist.j_2
import com.garberex.appcompat.poplist.y_2
import com.garberex.appcompat.uiutil.AnimLevel
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.view.ViewRootManager
import kotlin.math.abs

class DragSwipeCallback(
    private val adapter: DocumentListAdapter
) : ItemTouchHelper.Callback() {

    /**
     * Set when a drag starts; read for the delete item's content description and to end drag mode
     * on idle.
     */
    private var selectedHolder: DocumentItemViewHolder? = null
    /**
     * The popup currently shown, or null once it is dismissed.
     */
    private var popupWindow: j_2? = null

    companion object {
        private const val TAG = "DragSwipeCallback"

        /**
         * Replaces the popup list background with a blurred drawable. If no drawable is produced,
         * the existing background stays, and any failure is only logged.
         */
        private fun applyBlurBackground(popupWindow: j_2, context: Context) {
            runCatching {
                val viewRootManager = ViewRootManager(popupWindow.listView)
                viewRootManager.setBlurRadius(540)
                viewRootManager.setCornerRadius(context.resources.getDimensionPixelSize(DimenResources.popupCornerRadius))
                viewRootManager.setColor(context.resources.getColor(ColorResources.popupBlurColor))
                val blurDrawable = (viewRootManager.backgroundBlurDrawable ?: return)
                popupWindow.listView.background = blurDrawable
            }.onFailure {
                DocScannerLog.error(TAG, "ViewRootManager error ${it.message}")
            }
        }
    }

    /**
     * 获取popup菜单项数据
     */
    private fun createPopupItems(
        context: Context
    ): List<y_2> {
        // Holds a single delete entry whose view comes from createDeleteView.
        val popupItems = ArrayList<y_2>()
        val deleteItem = y_2.a_2()
        deleteItem.G(2)
            .z(createDeleteView(context))
        popupItems.add(deleteItem.x())
        return popupItems
    }

    /**
     * 获取删除view
     */
    private fun createDeleteView(context: Context): View {
        // No attach flag is passed and a new LinearLayout is given as parent, so inflate returns
        // that LinearLayout with the item inside it.
        val deleteView =
            LayoutInflater.from(context).inflate(
                LayoutRes.deletePopupItem,
                LinearLayout(context)
            )
        selectedHolder?.let {
            val position = it.absoluteAdapterPosition
            val deleteContainer = deleteView.findViewById<FrameLayout>(IdRes.deleteItemContainer)
            val contentDescription = ContextCompat.getString(
                context,
                StringResources.deleteItemDescription
            )
            // The adapter position is appended to the description text, so the item at position 2
            // reads as the description followed by 2.
            deleteContainer.contentDescription = contentDescription + position
        }
        return deleteView
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
        popupWindow = null
    }

    /**
     * Dismisses any open popup first. The image width serves as a layout check: a width of zero,
     * as before the first layout, shows nothing.
     */
    private fun showDeletePopup(viewHolder: DocumentItemViewHolder) {
        popupWindow?.dismiss()
        val width = viewHolder.imageView.width
        val context = viewHolder.imageView.context
        if (context == null || width <= 0) {
            DocScannerLog.debug(
                TAG,
                "showDeletePopupWindow show error useContext=$context width=$width"
            )
            return
        }
        // Captured now so that a later click deletes the document held at selection time, even if
        // the holder is rebound.
        val info = viewHolder.documentInfo
        val popupWindow2 = j_2(
            ContextThemeWrapper(context, StyleResources.popupListTheme)
        )
        val popupItems = createPopupItems(context)
        popupWindow2.setItemList(popupItems)
        val contentWidth = context.resources.getDimensionPixelSize(DimenResources.popupMenuWidth)
        popupWindow2.setMenuWidth(contentWidth)
        popupWindow2.setDismissTouchOutside(true)
        popupWindow2.setOnItemClickListener { parent, view, position, id ->
            onDeleteItemClick(info, popupWindow2, parent, view, position, id)
        }
        popupWindow = popupWindow2
        popupWindow2.show(viewHolder.imageView, true)
        val uiPopupWindow = popupWindow
        // The styling below runs only on API levels above 33.
        if (uiPopupWindow == null || Build.VERSION.SDK_INT <= 33) return
        var needBlurBackground = true
        // With the feature switch on, blur is kept only for the two animation levels compared
        // here; with it off, blur is always applied.
        if (FeatureSwitch.isEnabled()) {
            val animLevel = AnimLevelProvider.getAnimLevel()
            DocScannerLog.info(TAG, "AnimLevel value=$animLevel ")
            if (animLevel != AnimLevel.HIGN_END.b() && animLevel != AnimLevel.MID_END.b()) {
                needBlurBackground = false
            }
        }
        // Corner radius and shadow are applied only when the menu list's parent is a
        // RoundFrameLayout.
        val contentView = uiPopupWindow.mainMenuListView.parent
        if (contentView is RoundFrameLayout) {
            contentView.setRadius(
                context.resources.getDimensionPixelSize(
                    DimenResources.popupCornerRadius
                ).toFloat()
            )
            FeatureSwitch.setShadow(
                contentView,
                4,
                context.resources.getDimensionPixelOffset(
                    DimenIds.popupShadowRadius
                ),
                context.resources.getDimensionPixelOffset(
                    DimenIds.popupShadowOffset
                ),
                ThemeUtils.getAttrColor(
                    context,
                    ColorResources.popupShadowColor
                )
            )
        }
        if (needBlurBackground) {
            val popupView = popupWindow?.contentView
            // Posted to the content view's queue so the blur is applied after show has returned.
            popupView?.post {
                applyBlurBackground(uiPopupWindow, context)
            }
        }
    }

    /**
     * 删除文档
     */
    private fun onDeleteItemClick(
        info: DocumentInfo?,
        popupWindow: j_2,
        parent: AdapterView<*>?,
        clickedView: View?,
        position: Int,
        id: Long
    ) {
        DocScannerLog.debug(
            TAG,
            "showDeletePopupWindow position=$position"
        )
        // A null document skips the deletion, but the popup is still closed.
        info?.let {
            adapter.deleteDocument(it)
        }
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        // Cleared whether or not the popup was showing, so showDeletePopup and dismissPopup find
        // no popup.
        this.popupWindow = null
    }

    /**
     * Looks in the drag direction for targets whose centre the dragged view has passed and whose
     * centre lies beyond the selected item's resting edge. Of these, the one with the largest
     * overshoot wins. With 100 px items resting at 0..100 and dragged to curX 150, the right edge
     * is 250: a target at 100..200 has centre 150 and diff -100, so it wins, while one at 200..300
     * has diff 0 and is skipped. Returns null when no target qualifies.
     */
    override fun chooseDropTarget(
        selected: RecyclerView.ViewHolder,
        dropTargets: List<RecyclerView.ViewHolder>,
        curX: Int,
        curY: Int
    ): RecyclerView.ViewHolder? {
        // Despite their names, these hold the dragged view's current right and bottom edges, not
        // its size.
        val width = curX + selected.itemView.width
        val height = curY + selected.itemView.height
        // Offsets from the resting position; each sign enables one of the checks below, and a
        // diagonal drag can match two.
        val dx = curX - selected.itemView.left
        val dy = curY - selected.itemView.top

        var topDistance: Int
        var bestDistance = -1
        var bestDistanceViewHolder: RecyclerView.ViewHolder? = null

        for (element in dropTargets) {
            if (dx > 0) {
                val diff = element.itemView.right - element.itemView.width / 2 - width
                if (diff < 0 && element.itemView.right - element.itemView.width / 2 > selected.itemView.right) {
                    topDistance = abs(diff)
                    if (topDistance > bestDistance) {
                        bestDistance = topDistance
                        bestDistanceViewHolder = element
                    }
                }
            }
            if (dx < 0) {
                val diff = element.itemView.left + element.itemView.width / 2 - curX
                if (diff > 0 && element.itemView.left + element.itemView.width / 2 < selected.itemView.left) {
                    topDistance = abs(diff)
                    if (topDistance > bestDistance) {
                        bestDistance = topDistance
                        bestDistanceViewHolder = element
                    }
                }
            }
            if (dy < 0) {
                val diff = element.itemView.top + element.itemView.height / 2 - curY
                if (diff > 0 && element.itemView.top + element.itemView.height / 2 < selected.itemView.top) {
                    topDistance = abs(diff)
                    if (topDistance > bestDistance) {
                        bestDistance = topDistance
                        bestDistanceViewHolder = element
                    }
                }
            }
            if (dy > 0) {
                val diff = element.itemView.bottom - element.itemView.height / 2 - height
                if (diff < 0 && element.itemView.bottom - element.itemView.height / 2 > selected.itemView.bottom) {
                    topDistance = abs(diff)
                    if (topDistance > bestDistance) {
                        bestDistance = topDistance
                        bestDistanceViewHolder = element
                    }
                }
            }
        }
        return bestDistanceViewHolder
    }

    /**
     * Swipe flags are zero, so ItemTouchHelper never calls onSwiped and items cannot be swiped
     * away.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = 12
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    /**
     * A long press starts the drag, which also opens the delete popup through onSelectedChanged.
     */
    override fun isLongPressDragEnabled() = true

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        selectedHolder?.itemView?.performHapticFeedback(302, 0)
        // The popup stays only while the item is held still; the first swap closes it.
        dismissPopup()
        DocScannerLog.debug(
            TAG, "onItemSwapped " + viewHolder.adapterPosition + "  &  " + target.adapterPosition
        )
        val fromPosition = viewHolder.absoluteAdapterPosition
        val toPosition = target.adapterPosition
        // Moves from or onto the header (0) or the footer (last) are ignored, though true is still
        // returned.
        if (fromPosition == 0 || fromPosition == adapter.itemCount - 1) {
            return true
        }
        if (toPosition == 0 || toPosition == adapter.itemCount - 1) {
            return true
        }
        adapter.moveItem(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    /**
     * Any non-idle state with a document holder starts drag mode; idle ends it for the last
     * recorded holder.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is DocumentItemViewHolder) {
            selectedHolder = viewHolder
            // 通知adapter更新，进入拖拽
            adapter.updateItemViews(viewHolder.absoluteAdapterPosition, true)
            DocScannerLog.debug(
                TAG,
                "onItemSelected " + viewHolder.absoluteAdapterPosition
            )
            viewHolder.playReleaseAnimation()
            showDeletePopup(viewHolder)
        }
        // selectedHolder keeps its value after idle, so a later idle call reuses the same holder.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            selectedHolder?.let {
                // 通知adapter更新，拖拽结束
                adapter.updateItemViews(it.absoluteAdapterPosition, false)
                DocScannerLog.debug(TAG, "onItemDrop " + it.absoluteAdapterPosition)
                it.playPressAnimation()
            }
        }
    }
}
