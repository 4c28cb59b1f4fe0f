// Part of the AI unit SDK stand-in: the on-device document filter model ("image_document_filter"),
// done here on the bitmap itself. Type 1 (black and white) sets each pixel black or white against
// the mean luminance of the square around it, so uneven light on a page leaves the text dark and
// the paper white; any other type hands back an unchanged copy.
package rensalia.callback

import android.graphics.Bitmap
import android.graphics.Color
import com.oplus.aiunit.core.FrameUnit
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.base.OutputSlot
import com.oplus.aiunit.core.protocol.common.ErrorCode

object LocalDocumentFilter {
    const val NAME = "image_document_filter"
    private const val BLACK_AND_WHITE = 1
    private const val OFFSET = 10

    fun process(input: InputSlot, output: OutputSlot): ErrorCode {
        val source = input.targetBitmap ?: return ErrorCode.kErrorInvalidParam
        val type = input.getParamString("type")?.toIntOrNull() ?: 0
        val result = if (type == BLACK_AND_WHITE) blackAndWhite(source) else source.copy(Bitmap.Config.ARGB_8888, true)
        output.addFrameUnit(FrameUnit(result, "filter_result"))
        return ErrorCode.kErrorNone
    }

    private fun blackAndWhite(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        // Luminance and its summed-area table, for the mean of any square in constant time.
        val lum = IntArray(w * h) { i ->
            val c = pixels[i]
            (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
        }
        val sum = LongArray((w + 1) * (h + 1))
        for (y in 0 until h) {
            var row = 0L
            for (x in 0 until w) {
                row += lum[y * w + x]
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row
            }
        }
        val r = maxOf(8, minOf(w, h) / 16)
        for (y in 0 until h) {
            val y0 = maxOf(0, y - r)
            val y1 = minOf(h, y + r + 1)
            for (x in 0 until w) {
                val x0 = maxOf(0, x - r)
                val x1 = minOf(w, x + r + 1)
                val area = (y1 - y0) * (x1 - x0)
                val total = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0]
                val mean = total / area
                pixels[y * w + x] = if (lum[y * w + x] < mean - OFFSET) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
