/*
 * Turns a damped spring into a TimeInterpolator. Each getInterpolation call advances the spring by
 * the difference in input since the previous call and returns the current value divided by 100.
 * SpringForce does the physics through stepState, while this class keeps the value, the velocity
 * and a pending new target, and clamps the value to minValue..maxValue. start must run before use:
 * it checks that a spring exists, that its final position lies within bounds and that damping is
 * non-negative, then zeroes lastInput and value.
 */
package unnamed

import android.animation.TimeInterpolator

class SpringAnimation @JvmOverloads constructor(finalPosition: Float? = null) : TimeInterpolator {

    private var spring: SpringForce? = finalPosition?.let { SpringForce(it) }

    private var value = 0f

    private var velocity = 0f

    private var initialVelocity = 0f

    /**
     * Float.MAX_VALUE marks that no new target is waiting.
     */
    private var pendingPosition = Float.MAX_VALUE

    private var running = false

    private var skipToEnd = false

    private var lastInput = 0f

    /**
     * The lower clamp bound is the most negative finite float.
     */
    private var minValue = -3.4028235E38f

    private var maxValue = Float.MAX_VALUE

    override fun getInterpolation(input: Float): Float {
        // Inputs 0.1 then 0.3 advance the spring by 0.2 on the second call, so the input must not
        // move backwards.
        advance(input - lastInput)
        lastInput = input
        // A final position of 100 maps to an interpolated 1.0.
        return getValue() / 100f
    }

    fun getValue(): Float {
        return value
    }

    fun advance(timeDelta: Float): Boolean {
        val more: Boolean
        if (skipToEnd) {
            if (pendingPosition != Float.MAX_VALUE) {
                spring!!.setFinalPosition(pendingPosition)
                pendingPosition = Float.MAX_VALUE
            }

            value = spring!!.getFinalPosition()
            velocity = 0f
            skipToEnd = false
            return true
        }
        if (pendingPosition != Float.MAX_VALUE) {
            // Step half the time towards the old target, then the rest towards the pending one
            val x =
                spring!!.stepState(value, velocity, timeDelta / 2)
            spring!!.setFinalPosition(pendingPosition)
            pendingPosition = Float.MAX_VALUE
            val y =
                spring!!.stepState(x.value, x.velocity, timeDelta / 2)
            value = y.value
            velocity = y.velocity
        } else {
            val steadyStateSolution = spring!!.stepState(value, velocity, timeDelta)
            value = steadyStateSolution.value
            velocity = steadyStateSolution.velocity
        }
        // Clamping happens before the rest check, so a clamped value can still count as at rest.
        value = value.coerceIn(minValue, maxValue)
        more = isAtRest(value, velocity)
        // Returns true once the spring is at rest, after snapping value to the target and velocity
        // to 0; returns false while it is still moving.
        return if (more) {
            value = spring!!.getFinalPosition()
            velocity = 0f
            true
        } else false
    }

    fun isAtRest(value: Float, velocity: Float): Boolean {
        return spring!!.isAtEquilibrium(value, velocity)
    }

    fun reset() {
        setValue(0f)
        // Restores the velocity last given to setVelocity, then restarts from value 0.
        velocity = initialVelocity
        start()
    }

    fun setSpring(force: SpringForce): SpringAnimation {
        spring = force
        return this
    }

    fun setValue(value: Float): SpringAnimation {
        this.value = value
        return this
    }

    fun setVelocity(velocity: Float): SpringAnimation {
        this.velocity = velocity
        // Kept so that reset can restore the starting velocity.
        this.initialVelocity = velocity
        return this
    }

    fun start() {
        if (spring == null) {
            throw IllegalArgumentException(
                "Incomplete SpringAnimation: Either final position or a spring force needs to be set."
            )
        }
        require(spring!!.getFinalPosition() <= maxValue) { "Final position of the spring cannot be greater than the max value." }
        require(spring!!.getFinalPosition() >= minValue) { "Final position of the spring cannot be less than the min value." }
        require(spring!!.getDampingRatio() >= 0) { "Damping ratio must be non-negative" }
        running = true
        lastInput = 0f
        // Any value set before start is overwritten with 0 here.
        setValue(0f)
    }
}
