package animator

import android.animation.TimeInterpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Builds a list's item animator whose add, remove, move and change animations last [duration] ms
 * and follow [interpolator].
 */
object ItemAnimatorFactory {
    fun create(duration: Long, interpolator: TimeInterpolator): RecyclerView.ItemAnimator =
        object : DefaultItemAnimator() {
            init {
                addDuration = duration
                removeDuration = duration
                moveDuration = duration
                changeDuration = duration
            }

            // The base class resets each view's animator when it records an animation, so the
            // curve is set after it, before the recorded animations run.
            private fun <T> curved(holder: RecyclerView.ViewHolder?, recorded: T): T {
                holder?.itemView?.animate()?.interpolator = interpolator
                return recorded
            }

            override fun animateAdd(holder: RecyclerView.ViewHolder) =
                curved(holder, super.animateAdd(holder))

            override fun animateRemove(holder: RecyclerView.ViewHolder) =
                curved(holder, super.animateRemove(holder))

            override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int) =
                curved(holder, super.animateMove(holder, fromX, fromY, toX, toY))

            override fun animateChange(
                oldHolder: RecyclerView.ViewHolder,
                newHolder: RecyclerView.ViewHolder?,
                fromX: Int,
                fromY: Int,
                toX: Int,
                toY: Int
            ) = curved(oldHolder, curved(newHolder, super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY)))
        }
}
