// Stand-in for the UI kit's spring animation under the short name d_2: moves a view property to the rest value of
// its spring force. AndroidX's SpringAnimation does the work.
package n1

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation

class d_2(view: View, property: FloatPropertyCompat<View>) : b_2() {
    private val animation = SpringAnimation(view, property)
    private var startVelocity = 0f

    init {
        animation.addEndListener { _, canceled, value, velocity ->
            for (listener in ArrayList(endListeners)) {
                listener.onAnimationEnd(this, canceled, value, velocity)
            }
        }
    }

    /** Sets the spring. */
    fun H(force: e_2): d_2 {
        animation.spring = force.force
        startVelocity = force.startVelocity
        return this
    }

    /** Starts the animation. */
    fun x() {
        animation.setStartVelocity(startVelocity)
        animation.start()
    }

    /** Cancels the animation. */
    fun d() {
        animation.cancel()
    }
}
