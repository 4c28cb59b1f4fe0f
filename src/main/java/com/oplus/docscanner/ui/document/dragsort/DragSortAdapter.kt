/*
 * Backs a reorderable RecyclerView of document pages. Each row shows a Glide-loaded thumbnail, an
 * "n / total" label and a remove button that opens a confirmation dialog. Adding, moving and
 * removing pages shift numbering, so these paths refresh the labels through partial binds carrying
 * UPDATE_PAYLOAD_NUM rather than full rebinds. refreshUi sends UPDATE_PAYLOAD_UI to reapply
 * colours and icons and rebuilds a dialog that is still open. Drag, click and removal events go
 * out through OnItemEventListener, and each view holder exposes lift and drop animations for the
 * drag code to start.
 */
package com.oplus.docscanner.ui.document.dragsort

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.garberex.appcompat.textview.COUITextView
import com.oplus.docscanner.common.utils.DuplicateClickUtils
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import dialog.DialogBuilder
import resources.DrawableResources
import resources.IdRes
import resources.LayoutRes
import resources.StringResources
import app.log.DocScannerLog
import app.resources3.ColorResIds
import app.ui.compat.CompatResources
import appcontext.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class DragSortAdapter(private val onItemEventListener: com.oplus.docscanner.ui.document.dragsort.DragSortAdapter.OnItemEventListener) : RecyclerView.Adapter<DragSortAdapter.DragSortViewHolder>() {
    /**
     * The only item store; every change to it is followed by the matching notify call, and changes
     * must happen on the main thread.
     */
    private val documents: ArrayList<DocumentInfo> = arrayListOf()

    /**
     * Null until onAttachedToRecyclerView runs. It is used to scroll after an append and to supply
     * a context when refreshUi rebuilds the dialog.
     */
    private var  recyclerView:RecyclerView? =null

    interface OnItemEventListener {
        fun onDragEnded(position: Int)
        fun onItemRemoved(position: Int)
        fun onItemDeleted(position: Int)
        fun onItemClick(position: Int)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }

    private var dialogBuilder: DialogBuilder? = null
    private var dialog: AlertDialog? = null
    /**
     * Position the most recent dialog was opened for. It stays set after dismissal, so refreshUi
     * also checks isShowing.
     */
    private var dialogPosition = -1
    override fun getItemCount() = documents.size
    /**
     * Switches to Main so that background coroutines can append pages while the adapter is still
     * notified on the UI thread.
     */
    suspend fun addDocument(documentInfo: DocumentInfo) =
        withContext(Dispatchers.Main){
            documents.add(documentInfo)
            // Rows already shown get a label-only refresh because the total changed. Example:
            // after the fourth page is added, size is 4, so positions 0..2 (count 3) are
            // refreshed, then position 3 is inserted.
            notifyItemRangeChanged(0, documents.size - 1, UPDATE_PAYLOAD_NUM)
            notifyItemRangeInserted(documents.size - 1, 1)
            recyclerView?.layoutManager?.scrollToPosition(itemCount - 1)
        }

    fun dismissDialog() {
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: DragSortViewHolder, position: Int) {
        val documentInfo= documents[position]
        holder.documentInfo = documentInfo
        val context = holder.pageText.context
        // Example: position 0 of 5 items reads "1 / 5".
        holder.pageText.text = String.format(Locale.getDefault(), "%d / %d", position + 1, itemCount)
        holder.pageText.setTextColor(context.getColor(ColorResIds.page_num_text))
        holder.pageText.setBackgroundDrawable(CompatResources.getDrawable(context, DrawableResources.page_num_background))
        holder.removeButton.setImageResource(DrawableResources.ic_remove)
        holder.removeButton.contentDescription = holder.removeButton.context.getString(StringResources.remove) + (position + 1)
        holder.thumbnailView.contentDescription = holder.thumbnailView.context.getString(StringResources.page_thumbnail) + (position + 1)
        DocScannerLog.debug("DocumentListAdapter", "onBindViewHolder $position")
        holder.itemView.visibility = View.VISIBLE
        // The lambda captures this bind's position. Partial binds register it again, so it follows
        // positions refreshed after moves and removals.
        holder.removeButton.setOnClickListener { view ->
            if (DuplicateClickUtils.isDuplicateClick()) {
                return@setOnClickListener
            }
            val context = holder.removeButton.context
            this@DragSortAdapter.showRemoveDialog(context, position)
        }
        val requestManager = Glide.with(AppContextHolder.getAppContext()).load(documentInfo.editFile)
        val requestBuilder = requestManager.centerCrop()
        // If the holder last showed the same fileId, its current drawable is reused as the
        // placeholder, so a reload does not flash the neutral placeholder.
        if (holder.imageKey == documentInfo.fileId) {
            requestBuilder.placeholder(holder.thumbnailView.drawable)
        } else {
            requestBuilder.placeholder(ColorResIds.thumbnail_placeholder)
        }
        // Keying the cache on the file's last-modified time makes Glide reload an edited file that
        // keeps the same path.
        val signature = ObjectKey(documentInfo.editFile.lastModified())
        requestBuilder.signature(signature).into(holder.thumbnailView)
        holder.imageKey = documentInfo.fileId
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Partial bind. Several payloads can arrive merged in one call, so each one is checked. An
     * empty list falls through to super, which performs the full bind.
     */
    override fun onBindViewHolder(holder: DragSortViewHolder, position: Int, payloads: MutableList<Any>){
        holder.removeButton.contentDescription = holder.removeButton.context.getString(StringResources.remove) + (position + 1)
        holder.thumbnailView.contentDescription = holder.thumbnailView.context.getString(StringResources.page_thumbnail) + (position + 1)
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                if (UPDATE_PAYLOAD_NUM == payload) {
                    holder.pageText.text = String.format(Locale.getDefault(), "%d / %d", position + 1, itemCount)
                }
                if (UPDATE_PAYLOAD_UI == payload) {
                    val context = holder.pageText.context
                    holder.pageText.setTextColor(context.getColor(ColorResIds.page_num_text))
                    holder.pageText.setBackgroundDrawable(CompatResources.getDrawable(context, DrawableResources.page_num_background))
                    holder.removeButton.setImageResource(DrawableResources.ic_remove)
                }
            }
            DocScannerLog.debug("DocumentListAdapter", "onBindViewHolder $position payloads $payloads")
            holder.removeButton.setOnClickListener {
                if (DuplicateClickUtils.isDuplicateClick()) {
                    return@setOnClickListener
                }
                val context = holder.removeButton.context
                this@DragSortAdapter.showRemoveDialog(context, position)
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * The builder is kept because updateViewAfterShown has to run after show(). Position and
     * dialog are stored so that refreshUi can rebuild the same dialog.
     */
    private fun showRemoveDialog(context: Context, position: Int) {
        val builder = DialogBuilder(context)
        builder.setTitle(StringResources.remove_dialog_title)
        builder.setNegativeButton(StringResources.cancel, null)
        builder.setNeutralButton(StringResources.remove) { _, _ ->
            removeAt(position)
        }
        this@DragSortAdapter.dialogBuilder = builder
        this@DragSortAdapter.dialogPosition = position
        this@DragSortAdapter.dialog = builder.create()
        this@DragSortAdapter.dialog?.show()
        this@DragSortAdapter.dialogBuilder?.updateViewAfterShown()
    }

    /**
     * Every remaining row gets a label refresh because the total dropped. The listener then
     * receives the position the page had before removal.
     */
    private fun removeAt(position: Int) {
        val documentInfo = documents[position]
        documents.remove(documentInfo)
        notifyItemRemoved(position)
        notifyItemRangeChanged(0, itemCount , UPDATE_PAYLOAD_NUM)
        onItemEventListener.onItemDeleted(position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DragSortViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutRes.item_drag_sort, parent, false)
        return DragSortViewHolder(view, onItemEventListener)
    }



    /**
     * bindingAdapterPosition is forwarded as-is; it is RecyclerView.NO_POSITION when the holder is
     * no longer bound.
     */
    fun handleDragEnd(viewHolder: RecyclerView.ViewHolder) {
        onItemEventListener.onDragEnded(viewHolder.bindingAdapterPosition)
    }

    /**
     * Only forwards the event; the list itself changes only through removeAt.
     */
    fun handleRemove(position: Int) {
        onItemEventListener.onItemRemoved(position)
    }

    /**
     * Removing and reinserting shifts every item between the two positions. Example: moving 1 to 4
     * shifts items 2..4 down by one, so labels from position 1 with count 1 + |1 - 4| = 4 are
     * refreshed.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        val item = documents[fromPosition]
        documents.remove(item)
        documents.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)
        notifyItemRangeChanged(
            fromPosition.coerceAtMost(toPosition),
            1 + kotlin.math.abs(fromPosition - toPosition),
            UPDATE_PAYLOAD_NUM
        )
        onItemEventListener.onItemMoved(fromPosition, toPosition)
    }


    /**
     * Both branches clear the list and finish with a full notifyDataSetChanged; an empty list only
     * skips the addAll.
     */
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
     * Reapplies theme-dependent colours and icons through partial binds. An open remove dialog is
     * dismissed and recreated from the RecyclerView's context for the same position.
     */
    fun refreshUi() {
        notifyItemRangeChanged(0, itemCount, UPDATE_PAYLOAD_UI)
        if (dialog != null && dialog?.isShowing == true && dialogPosition >= 0) {
            recyclerView?.let {
                dialog?.dismiss()
                val context = it.context
                showRemoveDialog(context, dialogPosition)
            }
        }

    }

    class DragSortViewHolder(view: android.view.View, private val listener: com.oplus.docscanner.ui.document.dragsort.DragSortAdapter.OnItemEventListener?) :
        RecyclerView.ViewHolder(view) {
        val thumbnailView: COUIRoundImageView
        val removeButton: COUIRoundImageView
        val pageText: COUITextView
        var documentInfo: DocumentInfo? = null
        /**
         * fileId of the image last loaded into this holder; empty until the first bind.
         */
        var imageKey:String=""
        /**
         * These outer sets are what the start and stop methods run and check; each one wraps the
         * matching inner animator built in init.
         */
        private val dropSet = AnimatorSet()
        private val liftSet = AnimatorSet()
        /**
         * Assigned by the create methods in init. They must run before playTogether reads them, or
         * the lateinit access throws.
         */
        private lateinit var dropAnimator: AnimatorSet
        private lateinit var liftAnimator: AnimatorSet
        var clickEnabled = true
        init {
            thumbnailView = view.findViewById<COUIRoundImageView>(IdRes.coui_img)!!
            removeButton = view.findViewById<COUIRoundImageView>(IdRes.coui_remove_btn)!!
            pageText = view.findViewById<COUITextView>(IdRes.page_num)!!
            createLiftAnimator()
            createDropAnimator()
            dropSet.playTogether(dropAnimator)
            liftSet.playTogether(liftAnimator)
            // Row clicks pass through handleItemClick, so setting clickEnabled to false suppresses
            // them.
            view.setOnClickListener { targetView ->
                handleItemClick(this, targetView)
            }

        }

        /**
         * The reverse of lift: scale goes 1.1 to 1.0 and elevation 16 to 0 over 400 ms, with the
         * same easing curve.
         */
        private fun createDropAnimator() {
            val scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", *floatArrayOf(1.1f, 1.0f))
            val scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", *floatArrayOf(1.1f, 1.0f))
            val animator3 = ObjectAnimator.ofFloat(itemView, "elevation", *floatArrayOf(16f, 0f))
            dropAnimator = AnimatorSet()
            dropAnimator.duration = 400L
            dropAnimator.interpolator = PathInterpolatorCompat.create(
                0.15f,
                0.0f,
                0.0f,
                1.0f
            )
            dropAnimator.play(scaleX)?.with(scaleY)?.with(animator3)
            dropAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Haptic feedback once the dropped item has settled
                    itemView.performHapticFeedback(302, 0)
                }
            })

        }

        /**
         * Scales the row to 1.1 and raises its elevation from 0 to 16 over 300 ms.
         */
        private fun createLiftAnimator() {
            val elevation = ObjectAnimator.ofFloat(itemView, "elevation", *floatArrayOf(0f, 16f))
            val scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", *floatArrayOf(1.0f, 1.1f))
            val scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", *floatArrayOf(1.0f, 1.1f))
            liftAnimator = AnimatorSet()
            liftAnimator.duration = 300L
            liftAnimator.interpolator = PathInterpolatorCompat.create(
                0.15f,
                0.0f,
                0.0f,
                1.0f
            )
            liftAnimator.play(scaleX)?.with(scaleY)?.with(elevation)
        }

        /**
         * Ending a running lift first snaps its properties to their final values, so the two sets
         * never animate scale and elevation at the same time.
         */
        fun startDropAnimation() {
            if (liftSet.isRunning) {
                liftSet.end()
            }
            dropSet.start()
        }

        /**
         * Ends a running drop first, for the same reason as in startDropAnimation.
         */
        fun startLiftAnimation() {
            if (dropSet.isRunning) {
                dropSet.end()
            }
            liftSet.start()
        }

        companion object {
            /**
             * The absolute adapter position goes to the listener, but only while clickEnabled is
             * true.
             */
            private fun handleItemClick(viewHolder: DragSortViewHolder, clickedView: View) {
                if (viewHolder.clickEnabled) {
                    viewHolder.listener?.onItemClick(viewHolder.absoluteAdapterPosition)
                }
            }
        }
    }

    companion object {
        /**
         * Payload markers that the partial bind matches by equality; NUM updates only the page
         * label, and UI reapplies colours, background and icon.
         */
        private const val UPDATE_PAYLOAD_NUM = "payload_update_num"

        private const val UPDATE_PAYLOAD_UI = "payload_update_ui"

    }

}
