// Stand-in for the UI kit's dynamic-animation base (its physics springs) under the short name b_2: the view
// properties that an animation drives, and the listener told when it ends. The work is AndroidX dynamicanimation's.
package n1

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat

abstract class b_2 {
    /** Told when an animation ends: whether it was cancelled, and its last value and velocity. */
    fun interface EndListener {
        fun onAnimationEnd(animation: b_2, canceled: Boolean, value: Float, velocity: Float)
    }

    protected val endListeners = ArrayList<EndListener>()

    /** Adds an end listener. */
    fun b(listener: EndListener): b_2 {
        endListeners.add(listener)
        return this
    }

    companion object {
        /** The view's vertical scroll. */
        @JvmField
        val F: FloatPropertyCompat<View> = DynamicAnimation.SCROLL_Y
    }
}
