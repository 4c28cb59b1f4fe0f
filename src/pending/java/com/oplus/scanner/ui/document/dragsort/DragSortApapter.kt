/*
 * Shows an ordered list of document pages as cards. Each card has a "position / total" label, a
 * Glide thumbnail of its edit file and a delete icon. The user can reorder cards by drag, or
 * remove one after a confirm dialog. Every change updates the documents list first and is then
 * announced to RecyclerView, and the two payload keys allow cheap partial rebinds that only
 * renumber labels or reapply colours and icons. Reorders, removals, swipes, selections and card
 * taps are passed to the OnItemEventListener, and the open dialog is tracked so refreshItems can
 * rebuild it.
 */
package com.oplus.scanner.ui.document.dragsort

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.recyclerview.widget.RecyclerView

import app.App
import app.Drawables
import app.Ids
import app.Layouts

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.garberex.appcompat.textview.COUITextView
import com.oplus.scanner.common.utils.ClickUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentInfo

import dialog.DialogBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import strings.StringRes

import theme.ThemeRes

import java.util.Locale

class DragSortApapter(private val listener: OnItemEventListener) :
    androidx.recyclerview.widget.RecyclerView.Adapter<DragSortApapter.DocumentViewHolder>() {
    companion object {
        private const val TAG: String = "DocumentListAdapter"
        /**
         * Partial-bind key that only rewrites the index label, sent whenever positions or the
         * total change.
         */
        private const val PAYLOAD_UPDATE_NUM: String = "payload_update_num"
        /**
         * Partial-bind key that reapplies the label colour, label background and delete icon, sent
         * by refreshItems.
         */
        private const val PAYLOAD_UPDATE_UI: String = "payload_update_ui"
    }



    /**
     * Set in onAttachedToRecyclerView; while it is null, refreshItems skips rebuilding the dialog
     * and addDocument skips scrolling.
     */
    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null

    private val documents: ArrayList<DocumentInfo> = ArrayList()

     private var alertDialogBuilder: DialogBuilder? = null

    private var dialog: AlertDialog? = null

    /**
     * Position the open dialog would delete; -1 until the first dialog, and not reset on
     * dismissal, so refreshItems also checks isShowing.
     */
    private var dialogPosition: Int = -1

    fun dismissDialog() {
        if(dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * Each call builds a fresh dialog and overwrites dialog and dialogPosition, so only the latest
     * one can be dismissed or rebuilt. Confirming hands the captured position to removeItem, and
     * updateViewAfterShown runs only after show().
     */
    private fun showSortDialog(context: Context, position: Int) {
        val builder = DialogBuilder(context).apply {
            setTitle(StringRes.delete_title)
            setNegativeButton(StringRes.cancel, null)
            setPositiveButton(StringRes.delete) { dialog, which ->
                onDialogConfirm(position, dialog, which)
            }
        }
        alertDialogBuilder = builder
        dialogPosition  = position
        dialog = builder.create()
        dialog?.show()
        alertDialogBuilder?.updateViewAfterShown()
    }

    private  fun onDialogConfirm(position: Int, dialog: DialogInterface, which: Int) {
        removeItem(position)
    }

    /**
     * Used by listeners set in the payload bind; it behaves like onSortButtonClick, and
     * isFastClick drops rapid repeat taps so a single dialog opens.
     */
    private fun onBindSortClick(holder: DocumentViewHolder, position: Int, view: View) {
        if (ClickUtils.isFastClick()) {
            return
        }
        showSortDialog(holder.iconView.context, position)

    }

    private fun onSortButtonClick(holder: DocumentViewHolder, position: Int, view: View) {
        if (ClickUtils.isFastClick()) {
            return
        }
        showSortDialog(holder.iconView.context, position)

    }

    /**
     * itemCount is already the new size when the range change is sent, so every remaining card is
     * renumbered; e.g. removing index 2 of 5 leaves labels 1 / 4 to 4 / 4. That payload rebind
     * also resets each icon listener, so their captured positions stay current.
     */
    private fun removeItem(position: Int) {
        val documentInfo = documents[position]
        documents.remove(documentInfo)

        notifyItemRemoved(position)
        notifyItemRangeChanged(0, itemCount, PAYLOAD_UPDATE_NUM)
        listener.onItemRemoved(position)
    }



    /**
     * Switches to the main thread before touching the list and notifying. The range count
     * documents.size - 1 equals the old size, so only existing cards are renumbered before the new
     * one is inserted; e.g. going from 3 to 4 items renumbers indices 0 to 2 as "/ 4", inserts
     * index 3, then scrolls to it.
     */
    suspend fun addDocument(documentInfo: DocumentInfo) = withContext(Dispatchers.Main) {
        documents.add(documentInfo)
        notifyItemRangeChanged(0, documents.size - 1, PAYLOAD_UPDATE_NUM)
        notifyItemRangeInserted(documents.size -1, 1)
        recyclerView?.layoutManager?.scrollToPosition(itemCount - 1)
    }

    override fun getItemCount(): kotlin.Int = documents.size

    @SuppressLint("NotifyDataSetChanged")
    fun setDocuments(fileList: List<DocumentInfo>) {
        if (fileList.isEmpty()) {
            documents.clear()
            notifyDataSetChanged()
            return
        }
        documents.clear()
        documents.addAll(fileList)
        notifyDataSetChanged()
    }
    /**
     * Reapplies themed colours and icons to all cards, then, if a dialog is showing, recreates it
     * from the RecyclerView context for the same position so it picks up the current resources.
     */
    fun refreshItems() {
        notifyItemRangeChanged(0, itemCount, PAYLOAD_UPDATE_UI)
        if (dialog != null && dialog!!.isShowing) {
            if (dialogPosition >= 0 && recyclerView != null) {
                dialog!!.dismiss()
                showSortDialog(recyclerView!!.context, dialogPosition)
            }
        }

    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(
        holder: DocumentViewHolder, position: Int,
    ) {
        // Full bind: label, themed look, a delete listener that captures this position, and the
        // thumbnail.
        val documentInfo = documents[position]
        holder.documentInfo = documentInfo

        holder.indexView.text = String.format(
            Locale.getDefault(),
            "%d / %d",
            position + 1,
            itemCount
        )

        holder.indexView.setTextColor(holder.indexView.context.getColor(ThemeRes.support_text_color_white_normal))
        holder.indexView.setBackgroundDrawable(AppCompatResources.getDrawable(holder.indexView.context, Drawables.index_background))
        holder.iconView.setImageResource(Drawables.ic_delete)
        LogUtils2.logDebug(TAG, "onBindViewHolder $position")

        holder.itemView.visibility = View.VISIBLE
        holder.iconView.setOnClickListener { view ->
            onSortButtonClick(holder, position, view)
        }
        val fileUrl = App.instance.application
        // The file's last-modified time keys Glide's cache, so an edited file is loaded again
        // instead of reusing the cached image.
        val sKeySignature = ObjectKey(documentInfo.editFile.lastModified())
        val builder  = Glide.with(fileUrl).load(documentInfo.editFile).centerCrop()
        // When the holder already shows this fileId, its current image becomes the placeholder so
        // a rebind does not flash; a different file shows loading_error until loaded. boundPath is
        // then updated for the next comparison.
        if(documentInfo.fileId == holder.boundPath) {
            builder.placeholder(holder.thumbnailView.drawable)
        } else {

            builder.placeholder(ThemeRes.loading_error)
        }
        builder.signature(sKeySignature).into(holder.thumbnailView)
        holder.boundPath = documentInfo.fileId
    }

    override fun onAttachedToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(
        holder: DocumentViewHolder,
        position: kotlin.Int,
        payloads: List<Any>
    ) {
        // No payloads means a full rebind; the base call routes to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // Several payloads can arrive merged in one call, so each is checked and both kinds may
        // apply.
        for (payload in payloads) {
            if (PAYLOAD_UPDATE_NUM == payload) {
                // 更新数字
                holder.indexView.text = String.format(
                    Locale.getDefault(),
                    "%d / %d",
                    position + 1,
                    itemCount
                )
            }
            if(PAYLOAD_UPDATE_UI == payload) {

                holder.indexView.setTextColor(holder.indexView.context.getColor(ThemeRes.support_text_color_white_normal))
                holder.indexView.setBackgroundDrawable(AppCompatResources.getDrawable(holder.indexView.context, Drawables.index_background))
                holder.iconView.setImageResource(Drawables.ic_delete)
            }
        }
        LogUtils2.logDebug(TAG, "onBindViewHolder $position payloads $payloads"   )

        // Reassigned on every partial bind because the lambda captures position, which changes
        // after moves and removals.
        holder.iconView.setOnClickListener { view ->
            onBindSortClick(holder, position, view)
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: kotlin.Int
    ): DocumentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(Layouts.item_drag_sort, parent, false)
        return DocumentViewHolder(view, listener = listener)
    }

    /**
     * bindingAdapterPosition can be RecyclerView.NO_POSITION if the holder is no longer bound; it
     * is passed on unchanged.
     */
    fun onItemSwipe(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        listener.onItemSwipe(viewHolder.bindingAdapterPosition)
    }

    fun onItemSelected(position: kotlin.Int) {
        listener.onItemSelected(position)
    }

    /**
     * Only the span between the two positions is renumbered, since items outside it keep their
     * index; e.g. moving 1 to 3 shifts items 2 and 3 down to 1 and 2, and indices 1 to 3 (count 3)
     * get new labels.
     */
    fun onItemMove(fromPos: kotlin.Int, toPos: kotlin.Int) {
        val item = documents[fromPos]
        documents.remove(item)
        documents.add(toPos,item)
        notifyItemMoved(fromPos, toPos)

        val minPosition = kotlin.math.min(fromPos, toPos)
        val maxPosition = kotlin.math.max(fromPos, toPos)
        notifyItemRangeChanged(minPosition, maxPosition - minPosition + 1,PAYLOAD_UPDATE_NUM)
        listener.onItemMove(fromPos, toPos)
    }

    /**
     * Holds the card views and two scale and elevation animations run through startLift and
     * startDrop.
     */
    class DocumentViewHolder(
        view: View,
        private val listener: OnItemEventListener?
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        companion object {

        }

        private lateinit var liftAnimator: AnimatorSet
        private lateinit var dropAnimator: AnimatorSet

        var documentInfo: DocumentInfo? = null

        /**
         * Declared above the init block, so they already exist when init wraps the matching
         * AnimatorSet inside each.
         */
        private var liftSet: AnimatorSet = AnimatorSet()
        private var dropSet: AnimatorSet = AnimatorSet()


        init {

            createDropAnimator()
            createLiftAnimator()
            liftSet.playTogether(liftAnimator)
            dropSet.playTogether(dropAnimator)
            view.setOnClickListener {
                onItemClick(it)
            }

        }

        /**
         * When false, taps on the card are ignored; the delete icon has its own listener and is
         * unaffected.
         */
        var clickable: Boolean = true
        /**
         * fileId last loaded into thumbnailView, empty until the first bind, compared in
         * onBindViewHolder to pick the placeholder.
         */
        var boundPath: String = ""
        val iconView: COUIRoundImageView = view.findViewById(Ids.iv_icon)
        val thumbnailView: COUIRoundImageView = view.findViewById(Ids.iv_thumbnail)
        val indexView: COUITextView = view.findViewById(Ids.tv_index)

        private fun onItemClick(view: View) {
            if (!clickable) return
            // absoluteAdapterPosition is read at tap time, so the reported index reflects any
            // moves made since binding.
            listener?.onItemClick(absoluteAdapterPosition)
        }

        /**
         * Scales the card from 1.1 back to 1 and lowers elevation from 16 to 0 over 400 ms, then
         * triggers haptic feedback when it ends.
         */
        private fun createLiftAnimator() {
            val scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", 1.1f, 1f)
            val scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", 1.1f, 1f)
            val elevation = ObjectAnimator.ofFloat(itemView, "elevation", 16f, 0f)
            liftAnimator = AnimatorSet()
            liftAnimator.duration = 400
            liftAnimator.interpolator =
                PathInterpolatorCompat.create(.15f, 0f, 0f, 1f)
            liftAnimator.play(scaleX)?.with(scaleY)?.with(elevation)
            liftAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Haptic tick once the item has settled back
                    itemView.performHapticFeedback(302, 0)
                }
            })

        }

        /**
         * Scales the card from 1 up to 1.1 and raises elevation from 0 to 16 over 300 ms, using
         * the same easing curve as the other set.
         */
        private fun createDropAnimator() {
            val elevation = ObjectAnimator.ofFloat(itemView, "elevation", 0f, 16f)
            val scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", 1f, 1.1f)
            val scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", 1f, 1.1f)

            dropAnimator = AnimatorSet()
            dropAnimator.duration = 300
            dropAnimator.interpolator =
                PathInterpolatorCompat.create(.15f, 0f, 0f, 1f)
            dropAnimator.play(scaleX)?.with(scaleY)?.with(elevation)
        }


        /**
         * Ending the other set first jumps it to its end values, so the two never animate scale
         * and elevation at the same time.
         */
        fun startLift() {
            if (dropSet.isRunning) { dropSet.end() }
            liftSet.start()
        }

        fun startDrop() {

            if (liftSet.isRunning) { liftSet.end() }
            dropSet.start()
        }
    }

    /**
     * Callbacks get adapter positions; onItemMove receives the positions from before the move, and
     * onItemRemoved the index that was just removed.
     */
    interface OnItemEventListener {
        fun onItemSelected(position: Int)

        fun onItemSwipe(position: Int)

        fun onItemClick(position: Int)

        fun onItemMove(fromPos: Int, toPos: Int)

        fun onItemRemoved(position: Int)
    }
}
