package overscroll

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign

/** Rubber-band resistance for content pulled past its edge. */
object OverScrollDamping {
    /**
     * The share of a drag step that moves content already [overScrolled] px past its edge: the
     * full step at the edge, less as the distance nears [maxDistance], nothing beyond it.
     */
    @JvmStatic
    fun dampedDelta(delta: Int, overScrolled: Int, maxDistance: Int): Int {
        if (maxDistance <= 0) return 0
        val resistance = 1f - min(abs(overScrolled), maxDistance).toFloat() / maxDistance
        return (delta * resistance).toInt()
    }

    /**
     * Where a fling [distance] px past the edge at [base] shows: it approaches [maxDistance]
     * past the edge but never reaches it.
     */
    @JvmStatic
    fun dampedPosition(base: Int, distance: Int, maxDistance: Int): Int {
        if (maxDistance <= 0) return base
        val x = abs(distance).toFloat() / maxDistance
        val shown = maxDistance * (1f - 1f / (x * 0.55f + 1f))
        return base + (sign(distance.toFloat()) * shown).toInt()
    }
}
