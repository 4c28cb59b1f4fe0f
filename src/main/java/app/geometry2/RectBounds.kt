/*
 * Measures a quadrilateral stored as eight doubles, four corner points as x,y pairs, with even
 * indices holding x and odd indices holding y. The min and max helpers scan all four corners, so
 * they give the axis-aligned box even for a rotated shape. toIntBounds packs that box as left,
 * top, right, bottom.
 */
package app.geometry2

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object RectBounds{
    @JvmStatic
    fun maxY(rectArray: DoubleArray): Double{
        return max(
            max(rectArray[1], rectArray[3]),
            max(rectArray[5], rectArray[7])
        )
    }

    @JvmStatic
    fun minX(rectArray: DoubleArray): Double{
        return min(
            min(rectArray[0], rectArray[2]),
            min(rectArray[4], rectArray[6])
        )
    }

    @JvmStatic
    fun minY(rectArray: DoubleArray): Double{
        return min(
            min(rectArray[1], rectArray[3]),
            min(rectArray[5], rectArray[7])
        )
    }

    @JvmStatic
    fun maxX(rectArray: DoubleArray): Double{
        return max(
            max(rectArray[0], rectArray[2]),
            max(rectArray[4], rectArray[6])
        )
    }

    @JvmStatic
    fun distance(x1: Double, y1: Double, x2: Double, y2: Double): Double{
        val xDiff = x1 - x2
        val yDiff = y1 - y2
        // Example: (0, 0) to (3, 4) gives 9 + 16 = 25, so the distance is 5.
        val squareSum = (xDiff * xDiff) + (yDiff * yDiff)
        return sqrt(abs(squareSum))
    }

    @JvmStatic
    fun widthOf(rect: DoubleArray): Double{
        return distance(rect[0], rect[1], rect[2], rect[3])
    }

    @JvmStatic
    fun heightOf(rect: DoubleArray): Double{
        return distance(rect[0], rect[1], rect[6], rect[7])
    }

    @JvmStatic
    fun toIntBounds(doubleArray: DoubleArray): IntArray{
        val intArray = IntArray(4)
        // Each index recomputes its bound from all four corners; toInt truncates toward zero, so a
        // minX of -1.7 becomes -1 and a maxX of 9.9 becomes 9.
        repeat(4){ index ->
            intArray[index] = when(index){
                0 -> minX(doubleArray)
                1 -> minY(doubleArray)
                2 -> maxX(doubleArray)
                else -> maxY(doubleArray)
            }.toInt()
        }
        return intArray
    }
}
