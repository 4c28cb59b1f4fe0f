/*
 * Holds one document row's image and title views and drives a press/release animation on the row.
 * The press set lifts the row to scale 1.1 and elevation 16, and the release set brings it back
 * and ends with haptic feedback. Each play method ends the opposite set first, so the two never
 * run at once. Clicks go to the adapter's listener with the position shifted down by one.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import res.IdRes
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.recyclerview.widget.RecyclerView
import com.oplus.docscanner.ui.document.cache.DocumentInfo

class DocumentItemViewHolder(
    view: View, onItemEventListener: DocumentListAdapter.OnItemEventListener
) : RecyclerView.ViewHolder(view) {

    companion object {
        private const val DOWN_ANIMATOR_SCALE = 1.1f
        private const val ANIMATION_DURATION = 400L
        private const val RESUME_ANIMATOR_TIME = 300L
    }

    private val listener = onItemEventListener
    private val pressStartSet = AnimatorSet()
    private val releaseStartSet = AnimatorSet()
    private var pressAnimatorSet: AnimatorSet? = null
    private var releaseAnimatorSet: AnimatorSet? = null

    val imageView: ImageView = itemView.findViewById<ImageView>(IdRes.item_document_image_view)!!

    val titleView: TextView = itemView.findViewById<TextView>(IdRes.item_document_title_view)!!

    var itemPosition = -1

    var documentInfo: DocumentInfo? = null

    init {
        itemView.setOnClickListener {
            onItemClicked(this@DocumentItemViewHolder, it)
        }
        initAnimators()
    }

    /**
     * Uses the holder's adapter position minus one, so a click on position 3 reports 2 and a click
     * on position 0 reports -1.
     */
    private fun onItemClicked(holder: DocumentItemViewHolder, view: View) {
        // 回调时列表位置减 1
        holder.listener.onItemClick(holder.position - 1)
    }

    private fun initAnimators() {
        // Both builders must run before playTogether below, because pressAnimatorSet and
        // releaseAnimatorSet stay null until they are built.
        buildReleaseAnimator()
        buildPressAnimator()

        // pressStartSet runs the set from buildPressAnimator: scale 1.0 to 1.1 over 300 ms.
        // releaseStartSet runs the set from buildReleaseAnimator: scale 1.1 to 1.0 and
        // elevation 16 to 0 over 400 ms, then haptic feedback.
        pressStartSet.playTogether(pressAnimatorSet)
        releaseStartSet.playTogether(releaseAnimatorSet)
    }

    private fun buildReleaseAnimator() {
        val scaleX: ObjectAnimator =
            ObjectAnimator.ofFloat(itemView, "scaleX", DOWN_ANIMATOR_SCALE, 1.0f)
        val scaleY: ObjectAnimator =
            ObjectAnimator.ofFloat(itemView, "scaleY", DOWN_ANIMATOR_SCALE, 1.0f)
        val elevationAnimator = ObjectAnimator.ofFloat(itemView, "elevation", 16.0f, 0.0f)
        releaseAnimatorSet = AnimatorSet()
        releaseAnimatorSet?.apply {
            duration = ANIMATION_DURATION
            interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
            // Scale X, scale Y and elevation start together, so the whole set finishes after the
            // single 400 ms duration.
            play(scaleX)?.with(scaleY)?.with(elevationAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // 动画结束后触发触感反馈
                    itemView.performHapticFeedback(302, 0)
                }
            })
        }
    }

    private fun buildPressAnimator() {
        val elevationAnimator = ObjectAnimator.ofFloat(itemView, "elevation", 0.0f, 16.0f)
        val scaleX: ObjectAnimator =
            ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, DOWN_ANIMATOR_SCALE)
        val scaleY: ObjectAnimator =
            ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, DOWN_ANIMATOR_SCALE)
        pressAnimatorSet = AnimatorSet()
        pressAnimatorSet?.apply {
            duration = RESUME_ANIMATOR_TIME
            interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
            play(scaleX)?.with(scaleY)?.with(elevationAnimator)
        }
    }

    fun playPressAnimation() {
        // end() jumps the release set to its final values and fires its end listener. So a press
        // that interrupts a release still triggers the haptic feedback before the press starts.
        if (releaseStartSet.isRunning) releaseStartSet.end()
        pressStartSet.start()
    }

    fun playReleaseAnimation() {
        // Ending the press first leaves the row at scale 1.1 and elevation 16, which are the exact
        // values the release starts from.
        if (pressStartSet.isRunning) pressStartSet.end()
        releaseStartSet.start()
    }

}
