/*
 * Draws a debug overlay on a fresh copy of a page bitmap: paragraph quadrilaterals in thick green,
 * then each sorted OCR item's quadrilateral in thinner blue, then a red "ID=" label carrying the
 * item's sort key. computeTextSize sets each label's size, buildLabelPath sets its direction, and
 * addQuadPath turns each eight-value corner array into an outline.
 */
package ocr.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import com.oplus.scanner.common.utils.MathUtils
import ocr.sort.OcrItemWrapper
import ocr.sort.Paragraph

object OcrOverlayRenderer {
    /**
     * Holds one label's text, anchor, size and angle in degrees, collected so that every label is
     * drawn after all outlines.
     */
    private data class DumpTextItem(val text: String, val x: Float, val y: Float, val size: Float, val angle: Int)

    @JvmStatic
    fun drawOverlay(bitmap: Bitmap, paragraphItems: List<Paragraph>, sortResult: List<OcrItemWrapper>): Bitmap {
        /**
         * A blank bitmap the same size as the input; the input bitmap is only read, never drawn
         * on.
         */
        val bmpCopy = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmpCopy)

        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.GREEN
            strokeWidth = 8f
        }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            color = Color.RED
        }
        val redPath = Path()
        canvas.drawBitmap(bitmap, Matrix(), bitmapPaint)
        paragraphItems.forEach { r ->
            addQuadPath(redPath, r.paragraphRect)
        }
        canvas.drawPath(redPath, bitmapPaint)

        bitmapPaint.color = Color.BLUE
        bitmapPaint.strokeWidth = 4f
        /**
         * Clears the paragraph outlines so the blue pass strokes only the item outlines.
         */
        redPath.reset()
        val textItems = mutableListOf<DumpTextItem>()
        sortResult.forEach { wrapper ->
            val item = wrapper.ocrItem
            val angle = wrapper.angle
            val rect = item.rect
            addQuadPath(redPath, rect)
            val txt = wrapper.sortKey.toString()
            val size = computeTextSize(rect)
            // Pad 4- and 5-digit indices to six digits
            val label = when (txt.length) {
                // For example, key 1234 becomes 001234 and 12345 becomes 012345.
                5 -> "0$txt"
                4 -> "00$txt"
                else -> txt
            }
            // The label is anchored at the first two values of the first character box, so each
            // item needs at least one box.
            val point = item.charBoxesRect[0]
            textItems.add(DumpTextItem(label, point[0].toFloat(), point[1].toFloat(), size, angle))
        }
        canvas.drawPath(redPath, bitmapPaint)
        val textPath = Path()
        textItems.forEach { item ->

            val t = "ID=" + item.text
            val path = buildLabelPath(textPath, item)
            textPaint.textSize = item.size
            canvas.drawTextOnPath(t, path, 0f, 0f, textPaint)
        }
        return bmpCopy
    }

    /**
     * Resets the shared path, then adds a segment five text sizes long: right for angle 0, down
     * for 90, up for 270, and for 180 a rightward segment that ends at the anchor. Any other angle
     * leaves the path empty, so that label is not drawn.
     */
    private fun buildLabelPath(textPath: Path, item: DumpTextItem): Path {
        textPath.reset()
        val length = item.size * 5
        val x = item.x
        val y = item.y
        when (item.angle) {
            0 -> {
                textPath.moveTo(x, y)
                textPath.lineTo(x + length, y)
            }

            90 -> {
                textPath.moveTo(x, y)
                textPath.lineTo(x, y + length)
            }

            270 -> {
                textPath.moveTo(x, y)
                textPath.lineTo(x, y - length)
            }

            180 -> {
                textPath.moveTo(x - length, y)
                textPath.lineTo(x, y)
            }
        }
        return textPath
    }

    /**
     * Halves what pointDistance gives for corners 0 and 3 and for corners 0 and 1, keeps the
     * smaller and floors it at 20; for example, 30 and 50 give 15 and 25, so 15, which is raised
     * to 20.
     */
    private fun computeTextSize(pts: DoubleArray): Float {
        val h = MathUtils.pointDistance(
            pts[0].toFloat(),
            pts[1].toFloat(),
            pts[6].toFloat(),
            pts[7].toFloat()
        ) / 2f
        val w = MathUtils.pointDistance(
            pts[0].toFloat(),
            pts[1].toFloat(),
            pts[2].toFloat(),
            pts[3].toFloat()
        ) / 2f
        val size = minOf(h, w)
        return if (size < 20f) 20f else size
    }

    /**
     * Reads eight values as four x,y corners in order, and the final lineTo back to the first
     * corner closes the outline.
     */
    private fun addQuadPath(dst: Path, p: DoubleArray) {
        dst.moveTo(p[0].toFloat(), p[1].toFloat())
        dst.lineTo(p[2].toFloat(), p[3].toFloat())
        dst.lineTo(p[4].toFloat(), p[5].toFloat())
        dst.lineTo(p[6].toFloat(), p[7].toFloat())
        dst.lineTo(p[0].toFloat(), p[1].toFloat())
    }

}
