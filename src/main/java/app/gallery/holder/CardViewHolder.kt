/*
 * Holds a card item's image, title and checkbox views and animates the whole item between a raised
 * look (scale 1.1, elevation 16) and a resting one (scale 1, elevation 0). Each start call cancels
 * whatever animation is running, then builds a fresh AnimatorSet whose start values come from the
 * view's current scale and elevation. A raise interrupted by a restore therefore carries on from
 * the point the card had reached.
 */
package app.gallery.holder

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.recyclerview.widget.RecyclerView
import app.res.IdRes
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.garberex.appcompat.textview.COUITextView

class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image = itemView.findViewById<COUIRoundImageView>(IdRes.card_image)
    val title = itemView.findViewById<COUITextView>(IdRes.card_title)
    val checkBox = itemView.findViewById<COUICheckBox>(IdRes.card_check_box)

    /**
     * Both fields are replaced on every start call; the empty initial sets only give isRunning
     * something to check before the first animation.
     */
    private var raiseAnimator = AnimatorSet()
    private var restoreAnimator = AnimatorSet()

    private fun createRestoreAnimator(): AnimatorSet {
        val initScaleX = itemView.scaleX
        val initScaleY = itemView.scaleY
        val initElevation = itemView.elevation

        // Starting from the current values rather than fixed ones lets a restore begin from a
        // half-raised card without a jump.
        val scaleXAnimator = ObjectAnimator.ofFloat(itemView, "scaleX", initScaleX, 1f)
        val scaleYAnimator = ObjectAnimator.ofFloat(itemView, "scaleY", initScaleY, 1f)
        val elevationAnimator = ObjectAnimator.ofFloat(itemView, "elevation", initElevation, 0f)

        return AnimatorSet().apply {
            // Restore runs 400 ms, longer than the 300 ms raise, with the same easing curve.
            duration = 400L
            interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
            play(scaleXAnimator)?.with(scaleYAnimator)?.with(elevationAnimator)
        }
    }

    private fun createRaiseAnimator(): AnimatorSet {
        val initScaleX = itemView.scaleX
        val initScaleY = itemView.scaleY
        val initElevation = itemView.elevation

        val scaleXAnimator = ObjectAnimator.ofFloat(itemView, "scaleX", initScaleX, 1.1f)
        val scaleYAnimator = ObjectAnimator.ofFloat(itemView, "scaleY", initScaleY, 1.1f)
        val elevationAnimator = ObjectAnimator.ofFloat(itemView, "elevation", initElevation, 16f)

        return AnimatorSet().apply {
            duration = 300L
            interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
            play(scaleXAnimator)?.with(scaleYAnimator)?.with(elevationAnimator)
        }
    }

    fun startRaise() {
        // Both sets drive the same three properties, so the other one must be stopped first or
        // they would fight over them; cancel leaves the view where it is, and that becomes the new
        // start point.
        if (restoreAnimator.isRunning) {
            restoreAnimator.cancel()
        }

        if (raiseAnimator.isRunning) {
            raiseAnimator.cancel()
        }

        raiseAnimator = createRaiseAnimator()
        raiseAnimator.start()
    }

    fun startRestore() {
        if (raiseAnimator.isRunning) {
            raiseAnimator.cancel()
        }

        if (restoreAnimator.isRunning) {
            restoreAnimator.cancel()
        }

        restoreAnimator = createRestoreAnimator()
        restoreAnimator.start()
    }

    companion object
}
