// Stand-in for the UI kit's spring over-scroller: the framework's OverScroller does the flings and
// spring-backs; the kit's own spring-curve switches are kept but the framework's physics apply.
package scroller

import android.content.Context
import android.widget.OverScroller

open class SpringOverScroller(context: Context) : OverScroller(context) {
    private var scrollFactor = 1f
    private var bounceEnabled = false
    private var overFlingEnabled = false
    private var flingVelocity = 0f

    fun setScrollFactor(factor: Float) {
        scrollFactor = factor
    }

    fun setBounceEnabled(enabled: Boolean) {
        bounceEnabled = enabled
    }

    fun setOverFlingEnabled(enabled: Boolean) {
        overFlingEnabled = enabled
    }

    /** The velocity of the fling that the caller is about to start. */
    fun setFlingVelocity(velocity: Float) {
        flingVelocity = velocity
    }

    fun getCurrentY(): Int = currY

    fun getCurrentVelocity(): Float = currVelocity

    fun isScrollFinished(): Boolean = isFinished

    /** A finger moved while the scroller ran; the framework scroller keeps no touch state. */
    fun onTouchMove() {
    }

    /** Stops any running animation; the scroller holds nothing else. */
    fun release() {
        abortAnimation()
    }
}
