/*
 * Euclidean distance between two points, given as coordinates or as PointF, e.g. (0,0) and (3,4)
 * give 5.
 */
package com.oplus.docscanner.common.utils

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.sqrt

object GeometryUtils {
    @JvmStatic
    fun pointDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val disX = x1 - x2
        val disY = y1 - y2
        // Computed in Double, then narrowed to Float.
        return sqrt(abs((disX * disX + disY * disY).toDouble())).toFloat()
    }

    @JvmStatic
    fun pointDistance(p1: PointF, p2: PointF): Float {
        return pointDistance(p1.x, p1.y, p2.x, p2.y)
    }
}
