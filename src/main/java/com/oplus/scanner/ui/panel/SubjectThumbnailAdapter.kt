/*
 * Shows one thumbnail per subject and tracks which one is selected by its subjectIndex, kept in
 * selectedIndex. Each bind records a weak link from subjectIndex to the holder, so selectSubject
 * can find the holder that currently shows a given subject. Both a tap on a thumbnail and
 * selectSubject start a 200 ms animation that grows the chosen thumbnail and shrinks any other
 * enlarged one. Both report the subject through selectionListener. updateSubjects either replaces
 * the backing list or appends to it, depending on how its size compares with the current one.
 */
package com.oplus.scanner.ui.panel

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.ui.panel.widget.SelectorImageView
import java.lang.ref.WeakReference
import app.scanner.SubjectListener
import res.ids.DimenIds

class SubjectThumbnailAdapter : RecyclerView.Adapter<SubjectThumbnailAdapter.ThumbnailViewHolder>() {
    private val subjects = ArrayList<SubjectInfo>()
    /**
     * Keyed by subjectIndex, not adapter position. Weak references let recycled holders be
     * collected, and a rebind drops the holder's entry for the subject it showed before and
     * replaces the entry for the new one.
     */
    private val holderRefs = ArrayMap<Int, WeakReference<ThumbnailViewHolder>>()
    private var animator: ValueAnimator? = null
    var selectionListener: SubjectListener? = null
    /**
     * Holds a subjectIndex, not an adapter position, and starts at -1.
     */
    var selectedIndex = -1

    override fun getItemCount(): Int {
        return subjects.size
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        // A recycled holder may still be mapped under the subject it showed before; dropping that
        // entry stops an old subjectIndex from animating this holder.
        holderRefs.values.removeAll { it.get() === holder }
        holderRefs[subjects[position].subjectIndex] = WeakReference(holder)
        holder.bind(subjects[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        return ThumbnailViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subject_thumbnail, null)
        )
    }

    /**
     * selectedIndex is updated even when no live holder shows the subject; the animation runs only
     * if the index changed and a holder is still reachable, otherwise bind later draws it at full
     * size.
     */
    fun selectSubject(subjectInfo: SubjectInfo) {
        val isNeedSelect: Boolean = selectedIndex != subjectInfo.subjectIndex
        selectedIndex = subjectInfo.subjectIndex
        if (isNeedSelect) {
            holderRefs[subjectInfo.subjectIndex]?.get()?.animateSelection()
        }
    }

    inner class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var subject: SubjectInfo? = null
        private val context: Context
        private val largeSize: Int
        private val smallSize: Int
        private val imageView: SelectorImageView = itemView.findViewById<SelectorImageView>(R.id.image)

        init {
            this.context = itemView.context
            smallSize = itemView.context.resources.getDimensionPixelSize(DimenIds.thumbnailSmallSize)
            largeSize = itemView.context.resources.getDimensionPixelSize(DimenIds.thumbnailLargeSize)
            imageView.setCornerRedis(imageView.context.resources.getDimension(DimenIds.thumbnailCornerRadius))
            imageView.setOnClickListener { v: View? -> this.onThumbnailClick(v) }
        }

        private fun onThumbnailClick(view: View?) {
            if (ClickGuard.isRapidClick()) return
            subject?.let {
                // A tap on the already selected thumbnail does nothing; otherwise the panel and
                // capture states are set before selection changes and onFinished fires last.
                if (selectedIndex != it.subjectIndex) {
                    DI.panel.setSubjectType(it.subjectType)
                    DI.capture.setState(4)
                    DI.panel.setPanelState(4)
                    selectedIndex = it.subjectIndex
                    animateSelection()
                    selectionListener?.onFinished()
                }
            }
        }

        private fun applyScale(fraction: Float, thumbNailView: SelectorImageView) {
            val param = thumbNailView.layoutParams as FrameLayout.LayoutParams
            // Linear between the two sizes. For example, with small 40 px, large 80 px and
            // fraction = 0.5, the side is 40 + 40 * 0.5 = 60 px.
            val side = (smallSize + (largeSize - smallSize) * fraction).toInt()
            param.height = side
            param.width = side
            param.gravity = Gravity.BOTTOM
            // Passes the same 0..1 fraction to the image view as the layout size uses.
            thumbNailView.setScaleSize(fraction)
            (thumbNailView.parent as FrameLayout).updateViewLayout(thumbNailView, param)
        }

        fun bind(subjectInfo: SubjectInfo) {
            subject = subjectInfo
            imageView.setImageBitmap(subjectInfo.subjectCropDisplayBitmap)

            // Only the selected subject is forced to full size and reported, so every rebind of it
            // calls onSubjectInfo again.
            if (subjectInfo.subjectIndex == selectedIndex) {
                applyScale(1f, imageView)
                selectionListener?.onSubjectInfo(subjectInfo)
            }
        }

        fun animateSelection() {
            // The animator is shared by all holders, so a new selection cancels one still running.
            animator?.takeIf { it.isRunning }?.cancel()

            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    animateThumbnails(this@ThumbnailViewHolder, it)
                }
                duration = 200L
                start()
            }
            // The listener hears about the subject as the animation starts, not when it ends.
            subject?.let {
                selectionListener?.onSubjectInfo(it)
            }
        }

        // Grows the selected thumbnail and shrinks every other enlarged one.
        private fun animateThumbnails(current: ThumbnailViewHolder, animator: ValueAnimator) {
            val activity = current.context as? Activity
            // Frames that arrive after the activity starts finishing or is destroyed are ignored.
            if(activity != null && (activity.isDestroyed || activity.isFinishing)) return
            val animatedValue: Float = animator.animatedValue as Float
            // Walks only the children the RecyclerView currently has laid out, found through the
            // root view by id.
            current.imageView.rootView?.findViewById<RecyclerView>(R.id.recycler_view_layout)?.let {
                val count = it.childCount
                for (i in 0 until count) {
                    val thumbNailView = it.getChildAt(i).findViewById<SelectorImageView>(R.id.image)
                    if (thumbNailView == current.imageView) {
                        applyScale(animatedValue, thumbNailView)
                    } else if (thumbNailView.width != smallSize) {
                        applyScale(1f - animatedValue, thumbNailView)
                    }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateSubjects(list: List<SubjectInfo>?) {
        // A null list is ignored; a list shorter than the current one changes nothing.
        if (list == null) return
        if (subjects.size == 0) {
            subjects.clear()
            subjects.addAll(list)
            notifyDataSetChanged()
        } else if (subjects.size<list.size){
            // Assumes the first items are unchanged: with 3 stored and 5 given, items 3 and 4 are
            // appended and insertion of 2 items at 3 is notified.
            val start = subjects.size
            subjects.addAll(list.subList(start, list.size))
            notifyItemRangeInserted(start, list.size - start)
        } else if (subjects.size == list.size){
            // With equal sizes every item is replaced, but only the last position is notified.
            subjects.clear()
            subjects.addAll(list)
            notifyItemChanged(subjects.size - 1)
        }
    }
}
