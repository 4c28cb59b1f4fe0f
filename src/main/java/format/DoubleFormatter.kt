package format

import kotlin.math.roundToInt

/**
 * Rounds recognised coordinates to whole pixels: [format] writes one as text for a bounding box
 * string, [round] gives the pixel.
 */
object DoubleFormatter {
    @JvmStatic
    fun format(value: Double): String = value.roundToInt().toString()

    @JvmStatic
    fun round(value: Float): Int = value.roundToInt()
}
