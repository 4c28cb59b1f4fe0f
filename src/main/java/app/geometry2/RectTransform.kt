/*
 * Finds a quadrilateral's angle and rotates its four corners, using the eight-double layout of x,y
 * pairs. Rotation negates each y to turn y-down coordinates into y-up ones, rotates each corner
 * about the origin, then negates y again. Every coordinate is rounded to two decimals.
 */
package app.geometry2

import android.graphics.PointF
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object RectTransform{
    /**
     * To get a rect angle
     */
    @JvmStatic
    fun angleOf(rect: DoubleArray): Float {
        // Gives the angle in radians, from -PI to PI, of the edge from the first corner to the
        // second; a level edge gives 0.
        return atan2(
            rect[3].toFloat() - rect[1].toFloat(),
            rect[2].toFloat() - rect[0].toFloat()
        ).toFloat()
    }

    @JvmStatic
    fun radToDeg(angle: Float): Float{
        // Example: PI / 2 radians gives 90 degrees.
        return (180.0 / PI * angle).toFloat()
    }

    @JvmStatic
    private fun rotatePoint(x: Float, y: Float, angle: Float): PointF{
        val x1: Float = cos(angle) * x - sin(angle) * y
        val y1: Float = sin(angle) * x + cos(angle) * y
        return PointF(x1, y1)
    }

    @JvmStatic
    fun rotateRect(rect: DoubleArray, angle: Float): DoubleArray{
        // With y negated, a positive angle turns corners counterclockwise on screen: (10, 0)
        // rotated by PI / 2 becomes (0.0, -10.0) once the small cosine remainder rounds away.
        val left_top = PointF(rect[0].toFloat(), -rect[1].toFloat())
        val right_top = PointF(rect[2].toFloat(), -rect[3].toFloat())
        val left_bottom = PointF(rect[4].toFloat(), -rect[5].toFloat())
        val right_bottom = PointF(rect[6].toFloat(), -rect[7].toFloat())

        val lt = rotatePoint(left_top.x.toFloat(), left_top.y.toFloat(), angle)
        val rt = rotatePoint(right_top.x.toFloat(), right_top.y.toFloat(), angle)
        val lb = rotatePoint(left_bottom.x.toFloat(), left_bottom.y.toFloat(), angle)
        val rb = rotatePoint(right_bottom.x.toFloat(), right_bottom.y.toFloat(), angle)

        return doubleArrayOf(
            lt.x.toFloat().getRoundedDigits(),
            -lt.y.toFloat().getRoundedDigits(),
            rt.x.toFloat().getRoundedDigits(),
            -rt.y.toFloat().getRoundedDigits(),
            lb.x.toFloat().getRoundedDigits(),
            -lb.y.toFloat().getRoundedDigits(),
            rb.x.toFloat().getRoundedDigits(),
            -rb.y.toFloat().getRoundedDigits(),
        )
    }

    @JvmStatic
    private fun Float.getRoundedDigits(): Double{
        // BigDecimal keeps the double's exact binary value and HALF_UP acts on it, so 0.125f
        // becomes 0.13; the y values are rounded before they are negated.
        return BigDecimal(this.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()
    }
}
