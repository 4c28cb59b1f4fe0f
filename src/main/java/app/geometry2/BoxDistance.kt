package app.geometry2

import kotlin.math.max
import kotlin.math.min

/**
 * How far two boxes (left, top, right, bottom) overlap along one axis: positive when their spans
 * overlap, negative by the gap between them when they don't.
 */
object BoxDistance {
    @JvmStatic
    fun xDistance(a: IntArray, b: IntArray): Int = min(a[2], b[2]) - max(a[0], b[0])

    @JvmStatic
    fun yDistance(a: IntArray, b: IntArray): Int = min(a[3], b[3]) - max(a[1], b[1])
}
