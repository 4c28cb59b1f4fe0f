package scanengine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.coloros.ocrscanner.document.PicturesFilterViewModel
import com.oplus.scanner.common.utils.BitmapUtils
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Straightens the page inside four corners (x, y pairs clockwise from the top left, in the
 * picture's pixels) into an upright rectangle. Mode 6 also draws the page with its filter.
 */
class Rectifier {
    fun rectify(src: String, dest: String, mode: Int, filterType: Int, corners: FloatArray): Boolean {
        if (corners.size < 8) return false
        val source = BitmapFactory.decodeFile(src) ?: return false
        val width = max(side(corners, 0, 1), side(corners, 3, 2)).roundToInt().coerceAtLeast(1)
        val height = max(side(corners, 0, 3), side(corners, 1, 2)).roundToInt().coerceAtLeast(1)
        val target = floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat())
        val matrix = Matrix()
        if (!matrix.setPolyToPoly(corners, 0, target, 0, 4)) {
            source.recycle()
            return false
        }
        var result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(source, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        source.recycle()
        if (mode == MODE_WITH_FILTER) {
            val filtered = PicturesFilterViewModel.applyFilter(result, filterType)
            result.recycle()
            result = filtered
        }
        val saved = BitmapUtils.saveBitmap(result, dest)
        result.recycle()
        return saved
    }

    private fun side(c: FloatArray, a: Int, b: Int): Float =
        hypot(c[a * 2] - c[b * 2], c[a * 2 + 1] - c[b * 2 + 1])

    companion object {
        private const val MODE_WITH_FILTER = 6
    }
}
