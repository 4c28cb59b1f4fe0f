/*
 * Keeps the four latest float samples, newest first, and offers an average and a stability test
 * over them.
 */
package app.sensor

import kotlin.math.absoluteValue

class SensorWindow {
    /**
     * Every slot starts at Float.MAX_VALUE, so the average overflows to infinity until all four
     * slots hold real samples.
     */
    private val values = FloatArray(4) { Float.MAX_VALUE }

    fun average() = values.reduce { acc, fl -> acc + fl } / values.size

    fun isStable(): Boolean {
        var max = Float.NEGATIVE_INFINITY
        var min = Float.MAX_VALUE
        for (value in values) {
            if (value > max) max = value
            if (value < min) min = value
        }
        // Stable when the spread is under 20. For example, samples 10, 15, 25 and 28 span 18, so
        // they count as stable.
        return (min - max).absoluteValue < 20
    }

    fun pushSample(sample: Float) {
        if (values.size < 2) {
            return
        }
        // Shift every sample one slot back, dropping the oldest.
        var i = values.size - 1
        while (i >= 0) {
            if (i > 0) values[i] = values[i - 1]
            i--
        }
        values[0] = sample
    }
}
