package com.oplus.supertext.core.utils

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

object GeometryUtils {
    /**
     * Removes only '\n' and ' '; tabs and '\r' stay. Null gives "".
     */
    fun removeLineBreaksAndSpaces(str: String?): String {
        if (str != null) {
            return str.replace("\n", "").replace(" ", "")
        }

        return ""
    }

    /**
     * Calculates the distance between two points.
     * @param startPoint start point
     * @param endPoint end point
     * @return the distance
     */
    fun distance(startPoint: PointF, endPoint: PointF): Float {
        return distance(startPoint.x, startPoint.y, endPoint.x, endPoint.y)
    }

    /**
     * Calculates the distance between two points.
     *
     * @param startX the x coordinate of the start point
     * @param startY the y coordinate of the start point
     * @param endX   the x coordinate of the end point
     * @param endY   the y coordinate of the end point
     * @return the distance
     */
    fun distance(startX: Float, startY: Float, endX: Float, endY: Float): Float {
        val deltaX = startX - endX
        val deltaY = startY - endY
        // E.g. (0,0) to (3,4) gives 5.
        return sqrt(abs((deltaX * deltaX + deltaY * deltaY).toDouble())).toFloat()
    }

    /**
     * Calculates the angle between (from) the start point to (to) the end point
     */
    fun angleBetween(startPoint: PointF, endPoint: PointF): Double {
        // Radians in [-π, π], with y passed first as atan2 requires.
        return atan2((endPoint.y - startPoint.y).toDouble(), (endPoint.x - startPoint.x).toDouble())
    }

    /**
     * Calculates the angle between (from) the start point to (to) the end point
     */
    fun angleDegrees(startPoint: PointF, endPoint: PointF): Double {
        // E.g. (0,0) to (0,1) gives 90.0.
        return 180.0/Math.PI * angleBetween(startPoint, endPoint);
    }
}
