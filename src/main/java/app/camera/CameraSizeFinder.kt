/*
 * Picks camera output sizes with a 4:3 aspect ratio for still capture and for preview. Both public
 * methods turn the raw size array into (size, aspect) pairs with the longer side over the shorter,
 * and keep only pairs whose rounded aspect equals the rounded float 4/3. If nothing matches, they
 * return 1440x1080. Preview selection also measures the preview view, orders candidates by how far
 * their width is from the view's longer side, and caps an oversized pick at 1920x1440 when the
 * camera offers that size.
 */
package app.camera

import android.util.Size
import android.view.View
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.MathUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object CameraSizeFinder {

    private const val TAG = "CameraSizeFinder"

    /**
     * Used only when the chosen preview is wider than this and this exact size is among the 4:3
     * candidates.
     */
    private val MAX_PREVIEW_SIZE = Size(1920, 1440)
    private val FALLBACK_SIZE = Size(1440, 1080)

    private data class AspectSize(
        val size: Size,
        val aspect: Double,
    ) {
        override fun toString(): String = "($size, $aspect)"
    }

    /**
     * Convert camera output sizes into AspectSize objects.
     *
     * The aspect of each entry is longer side / shorter side.
     */
    private fun buildAspectList(sizes: Array<Size>?): List<AspectSize> {
        val list = mutableListOf<AspectSize>()
        val sb = StringBuilder()

        // A null array yields an empty list, which sends both callers to FALLBACK_SIZE.
        sizes?.forEach { s ->
            val aspect = MathUtils.roundToThreeDecimals(
                max(s.width, s.height).toDouble() /
                        min(s.width, s.height)
            )
            val entry = AspectSize(s, aspect)
            sb.append("$entry,")
            list.add(entry)
        }

        LogUtils2.logDebug(TAG, "all size:$sb")
        return list
    }

    /** Capture size → first camera size matching the 4:3 aspect ratio. */
    @JvmStatic
    fun getCaptureSize(sizes: Array<Size>?, preview: View): Size {
        val all = buildAspectList(sizes)

        // 4:3 computed in float precision
        val correctRatio = MathUtils.roundToThreeDecimals((4f / 3f).toDouble())

        // This is exact Double equality, so a size matches only where the rounding helper maps its
        // ratio and the float 4/3 to the same value.
        val filtered = all.filter { it.aspect == correctRatio }

        val sb = StringBuilder()
        filtered.forEach { sb.append("$it,") }
        LogUtils2.logDebug(TAG, "capture tag aspect list = $sb")

        return filtered.firstOrNull()?.size ?: FALLBACK_SIZE
    }

    /** Preview size → 4:3 camera sizes ordered by how close their width is to the preview view's. */
    @JvmStatic
    fun getPreviewSize(sizes: Array<Size>?, preview: View): Size {
        val viewSize = measureView(preview)
        LogUtils2.logDebug(TAG, "preview view size:$viewSize")

        val all = buildAspectList(sizes)

        // 4:3 computed in float precision
        val correctRatio = MathUtils.roundToThreeDecimals((4f / 3f).toDouble())

        // sortedWith is stable, so equal distances keep camera order. Example: a view 2400 wide
        // ranks 1920x1440 (distance 480) ahead of 1440x1080 (960). Before layout the view measures
        // 0x0, so the smallest width comes first.
        val filtered = all.filter { it.aspect == correctRatio }
            .sortedWith { a, b ->
                compareValues(
                    abs(a.size.width - viewSize.size.width),
                    abs(b.size.width - viewSize.size.width)
                )
            }

        val sb = StringBuilder()
        filtered.forEach { sb.append("$it,") }
        LogUtils2.logDebug(TAG, "preview tag aspect list = $sb")

        var result = filtered.firstOrNull()?.size ?: FALLBACK_SIZE

        // Max preview size limit
        if (result.width > MAX_PREVIEW_SIZE.width && filtered.containsSize(MAX_PREVIEW_SIZE)) {
            // Example: a view 3200 wide ranks 4000x3000 (distance 800) ahead of 1920x1440 (1280).
            // Since 4000 is wider than 1920, this swaps in 1920x1440.
            result = MAX_PREVIEW_SIZE
        }
        return result
    }

    /** Convert a View into an AspectSize (longer side as width). */
    private fun measureView(v: View): AspectSize {
        val size = Size(
            max(v.height, v.width),
            min(v.height, v.width)
        )
        val aspect = MathUtils.roundToThreeDecimals(
            size.width.toDouble() / size.height
        )
        return AspectSize(size, aspect)
    }

    private fun List<AspectSize>.containsSize(size: Size) =
        any { it.size.width == size.width && it.size.height == size.height }
}
