/*
 * Solves the damped harmonic oscillator in closed form: from a position and velocity, stepState
 * returns the state after an elapsed time, measured relative to finalPosition. computeRoots
 * derives the characteristic roots or the damped frequency from the damping ratio and natural
 * frequency. It caches them until setBounce or setResponse clears solved. A single SpringState is
 * reused as the result of every stepState call, so callers must read it before the next step. A
 * position within valueThreshold of the target with speed under velocityThreshold counts as at
 * rest and snaps to the target.
 */
package unnamed

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class SpringForce(value: Float) {

    private var finalPosition = value

    private var damping = DAMPING_RATIO_MEDIUM_BOUNCY

    /**
     * naturalFreq is the square root of stiffness; with 1500 it starts at about 38.73.
     */
    private var naturalFreq = sqrt(STIFFNESS_MEDIUM.toDouble()).toFloat()

    private var solved = false

    private var radical: Float? = null
    private var dampedFreq: Float? = null

    private var distance: Float? = null
    private var angle: Float? = null

    private val output = SpringState()

    companion object {
        private const val STIFFNESS_HIGH = 10f
        private const val STIFFNESS_MEDIUM = 1500f
        private const val STIFFNESS_LOW = 200f
        private const val STIFFNESS_VERY_LOW = 50f
        private const val DAMPING_RATIO_HIGH_BOUNCY = 0.2f
        private const val DAMPING_RATIO_MEDIUM_BOUNCY = 0.5f
        private const val DAMPING_RATIO_LOW_BOUNCY = 0.75f
        private const val DAMPING_RATIO_NO_BOUNCY = 1f
        private const val VALUE_THRESHOLD = 0.2f
        private const val VELOCITY_THRESHOLD_MULTIPLIER = 1000f / 16f
        private const val MINIMUM_VISIBLE_CHANGE_MULTIPLIER = 0.75f

        private const val UNSET: Double = Float.MAX_VALUE.toDouble()
    }

    private var valueThreshold = VALUE_THRESHOLD

    /**
     * 0.2 times 62.5 gives a velocity threshold of 12.5.
     */
    private var velocityThreshold = VALUE_THRESHOLD * VELOCITY_THRESHOLD_MULTIPLIER

    fun setBounce(bounce: Float): SpringForce {
        // Bounce 0.3 gives damping 0.7 (underdamped), bounce 0 gives 1 (critical), and a negative
        // bounce gives damping above 1 (overdamped).
        damping = 1 - bounce
        solved = false
        return this
    }

    /**
     * The roots do not depend on the target, so the cached solution stays valid.
     */
    fun setFinalPosition(finalPosition: Float): SpringForce {
        this.finalPosition = finalPosition
        return this
    }

    fun setResponse(response: Float): SpringForce {
        // Squaring and then taking the root yields |2π/response|; a response of 0.5 gives about
        // 12.57.
        naturalFreq = sqrt((2 * PI / response).pow(2.0)).toFloat()
        angle = response
        solved = false
        return this
    }

    fun stepState(lastPos: Float, lastVelocity: Float, timeElapsed: Float): SpringState {
        computeRoots()
        // The elapsed time is divided by 1000, so an argument of 16 steps the equations by 0.016.
        val deltaT = timeElapsed.toDouble() / 1000
        // l is the displacement from the target; each branch solves for displacement and adds
        // finalPosition back afterwards.
        val l = lastPos - finalPosition
        var velocity: Double
        val position = if (damping > 1) {
            // Overdamped
            val r = radical!! * l - lastVelocity
            val coeffB: Float = l - r / (radical!! - distance!!)
            val coeffC: Float = r / (radical!! - distance!!)
            val c1 = coeffB * exp(radical!! * deltaT)
            val c2 = coeffC * exp(distance!! * deltaT)
            velocity =
                coeffB * radical!! * exp(radical!! * deltaT) + coeffC * distance!! * exp(distance!! * deltaT)
            c1 + c2
        } else if (damping == 1f) {
            // Critically damped
            val coeffA = (lastVelocity + naturalFreq * l).toDouble()
            val coeffB = l + coeffA * deltaT
            velocity = coeffB * exp(-naturalFreq * deltaT) * -naturalFreq +
                    coeffA * exp(-naturalFreq * deltaT)
            exp(-naturalFreq * deltaT) * coeffB
        } else {
            // Underdamped
            val cosCoeff: Double = l.toDouble()
            val sinCoeff =
                1 / dampedFreq!! * (damping * naturalFreq * l + lastVelocity)
            val dampedFreqCos = cosCoeff * cos(dampedFreq!! * deltaT)
            val dampedFreqSin: Double = sinCoeff * sin(dampedFreq!! * deltaT)
            velocity = exp(
                -damping * naturalFreq * deltaT
            ) * (
                    -damping * naturalFreq * l * cos(dampedFreq!! * deltaT) -
                            damping * naturalFreq * sinCoeff * sin(dampedFreq!! * deltaT) +
                            dampedFreq!! * sinCoeff * cos(dampedFreq!! * deltaT) -
                            dampedFreq!! * l * sin(dampedFreq!! * deltaT)
                    )
            exp(-damping * naturalFreq * deltaT) * (dampedFreqCos + dampedFreqSin)
        }

        output.value = (position + finalPosition).toFloat()
        output.velocity = velocity.toFloat()
        output.isAtRest =
            isAtEquilibrium(position.toFloat() + finalPosition, velocity.toFloat())
        if (output.isAtRest) {
            output.value = finalPosition
            output.velocity = 0f
        }
        return output
    }

    fun computeRoots() {
        if (solved) {
            return
        }
        // UNSET is Float.MAX_VALUE, so a spring built with that position throws on its first step.
        if (finalPosition == UNSET.toFloat()) {
            throw Error("Error: Final position of the spring must be set before the animation starts")
        }
        if (damping > 1) {
            // With damping 2 and naturalFreq 10, distance ≈ -20 + 17.32 = -2.68 and radical ≈
            // -37.32; both are negative, so both terms decay.
            distance = -damping * naturalFreq + naturalFreq * sqrt(damping * damping - 1)
            radical = -damping * naturalFreq - naturalFreq * sqrt(damping * damping - 1)
        } else if (damping >= 0 && damping < 1) {
            // With damping 0.5 and naturalFreq 38.73, dampedFreq ≈ 38.73 × 0.866 ≈ 33.54. Damping
            // of exactly 1 needs no cached roots.
            dampedFreq = naturalFreq * sqrt((1 - damping * damping).toDouble()).toFloat()
        }
        solved = true
    }

    fun isAtEquilibrium(value: Float, velocity: Float): Boolean {
        // Both bounds are strict, so a value exactly at either threshold is not at rest.
        return abs(velocity) < velocityThreshold && abs(value - finalPosition) < valueThreshold
    }

    fun getDampingRatio(): Float {
        return damping
    }

    fun getFinalPosition(): Float {
        return finalPosition
    }

}
