// Stand-in for the UI kit's spring force under the short name e_2: where the spring rests, its damping ratio and
// the velocity it starts with. AndroidX's SpringForce does the work.
package n1

import androidx.dynamicanimation.animation.SpringForce

class e_2 {
    internal val force = SpringForce()
    internal var startVelocity = 0f

    /** The velocity the animation starts with. */
    fun i(velocity: Float): e_2 {
        startVelocity = velocity
        return this
    }

    /** The damping ratio. */
    fun l(dampingRatio: Float): e_2 {
        force.dampingRatio = dampingRatio
        return this
    }

    /** The value the spring rests at. */
    fun k(finalPosition: Float): e_2 {
        force.finalPosition = finalPosition
        return this
    }
}
