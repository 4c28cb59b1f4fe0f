/*
 * Fixed animation timing values: linear interpolation over 200 ms in 10 ms steps, plus a lastTime
 * only this class can set.
 */
package supertext.floating

import android.animation.TimeInterpolator
import android.view.animation.LinearInterpolator

class AnimationParams private constructor() {
    val interpolator: TimeInterpolator = LinearInterpolator()
    val durationMs = 200L
    val stepMs = 10L
    var lastTime: Long = 0
        private set

    /**
     * Each Holder creates its own AnimationParams, so an instance is shared only through a shared
     * Holder.
     */
    class Holder {
        val instance = AnimationParams()
    }
}
