/*
 * Prepares a bitmap for OCR by shrinking it when its width or height exceeds fixed limits, and
 * converts coordinates between the source and shrunken images. The constructor runs compress once,
 * which stores the chosen scale factor and the bitmap to use. scaleRects then multiplies rects by
 * that factor into compressed space, and revertOcrScale divides OCR results by it to return to
 * source space. Both later methods depend on the scale fixed at construction and modify their
 * arguments in place.
 */
package ocr.compress

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF

import com.oplus.supertext.core.data.OcrResultText
import com.oplus.supertext.core.utils.SuperTextLog

class BitmapCompressor(
    bitmap: Bitmap, path: String?, compressEnable: Boolean
) {
    private val srcBitmap: Bitmap
    /**
     * Set by compress on every path, either to srcBitmap itself or to a scaled copy.
     */
    private var dstBitmap: Bitmap? = null
    private val sourcePath: String?

    /** 压缩bitmap 缩放系数 */
    private var scale = 1.0f
    private var rotationDegrees = 0.0f
    /**
     * Fixed at 1.0, so scaleRects and revertOcrScale depend on scale alone.
     */
    private val resizeScale = 1.0f

    /**
     * The property initializers above run before this block, so scale is 1.0 when compress reads
     * it; declared after init, they would reset the scale that compress computed.
     */
    init {
        srcBitmap = bitmap
        sourcePath = path
        SuperTextLog.debug(TAG, "bitmap size(" + bitmap.width + ", " + bitmap.height + ")")
        compress(compressEnable)
    }

    /** 压缩待OCR识别图片的分辨率 如果bitmap体积很大 */
    private fun compress(compressEnable: Boolean) {
        // With compression off, dstBitmap aliases the source and scale stays 1.0, so scaleRects
        // and revertOcrScale leave coordinates unchanged.
        if (!compressEnable) {
            dstBitmap = srcBitmap
            SuperTextLog.debug(TAG, " bitmap compress is not enable")
            return
        }
        if (srcBitmap != null) {
            val bitmapWidth = srcBitmap.width
            val bitmapHeight = srcBitmap.height
            SuperTextLog.debug(
                TAG,
                "before compress bitmap size($bitmapWidth,$bitmapHeight), read file"
                        + " scaleSize($resizeScale)"
            )
            // Width is checked first and only one dimension picks the factor: a 2176x1000 bitmap
            // gets 1088/2176 = 0.5, while a 1000x3840 bitmap gets 1920/3840 = 0.5 from its height.
            if (bitmapWidth > requiredWidth) {
                scale = requiredWidth * 1.0f / bitmapWidth
            } else if (bitmapHeight > requiredHeight) {
                scale = requiredHeight * 1.0f / bitmapHeight
            }

            // 如果进行了缩放或旋转，则对 bitmap 进行处理
            val matrix = Matrix()
            val resultBitmap: Bitmap
            // The same factor is applied on both axes, so the aspect ratio holds; filtering is on
            // for smoother downsampling.
            if (scale != 1.0f || rotationDegrees != 0f) {
                matrix.setScale(scale, scale)
                matrix.postRotate(rotationDegrees)
                resultBitmap = Bitmap.createBitmap(
                    srcBitmap,
                    0,
                    0,
                    bitmapWidth,
                    bitmapHeight,
                    matrix,
                    true
                )
            } else {
                // 如果不需要缩放或旋转，则直接使用原始 bitmap
                resultBitmap = srcBitmap
                scale = 1.0f // 缩放比例设置为 1.0，不进行缩放
            }
            dstBitmap = resultBitmap
            SuperTextLog.debug(
                TAG,
                "after compressed bitmap size(" + dstBitmap?.width + ','
                        + dstBitmap?.height + "), compress scaleSize(" + scale + ')'
            )
        }
    }

    /**
     * Drops the fractional part toward zero, so 21.4 becomes 21.0 and -3.7 becomes -3.0.
     */
    private fun truncateToInt(value: Double): Double {
        return value.toInt().toDouble()
    }

    val sourceBitmap: Bitmap
        get() = srcBitmap

    val compressedBitmap: Bitmap
        get() {
            return dstBitmap ?: Bitmap.createBitmap(0, 0, Bitmap.Config.RGB_565)
        }

    fun getSourcePath(): String? {
        return sourcePath
    }

    /**
     * Maps rects from source-bitmap coordinates into compressed-bitmap coordinates by multiplying
     * every edge in place and returning the same list; with scale 0.5, left 200 becomes 100. A
     * factor of 1.0 returns the list untouched, and null passes through.
     */
    fun scaleRects(rectList: List<RectF>?): List<RectF>? {
        val finalScale = scale * resizeScale
        SuperTextLog.debug(TAG, "scale rect: $finalScale")
        if (finalScale == 1.0f) {
            return rectList
        }
        if (rectList != null) {
            for (rect in rectList) {
                rect.left = rect.left * finalScale
                rect.right = rect.right * finalScale
                rect.top = rect.top * finalScale
                rect.bottom = rect.bottom * finalScale
            }
        }
        return rectList
    }

    /** 对输入的ocrResult做缩放复原 */
    fun revertOcrScale(ocrResult: OcrResultText) {
        // Inverse of the compression factor, so results found on the compressed bitmap map back to
        // the source; with scale 0.5 the factor is 2, and a coordinate of 10.7 becomes 21.4, then
        // 21.0 after truncation.
        val revertScale = 1.0f / (scale * resizeScale)
        SuperTextLog.debug(TAG, "revert scale ocr result size:($revertScale)")
        // Values are overwritten in place, so calling this twice on the same result applies the
        // factor twice.
        val result = ocrResult.ocrResult
        if (result != null) {
            val items = result.items
            if (items != null) {
                for (itemResult in items) {
                    // Null items, arrays and inner box arrays are skipped, and the remaining
                    // values are still scaled.
                    if (itemResult == null) {
                        continue
                    }
                    val probabilities = itemResult.probabilities
                    if (probabilities != null) {
                        var j = 0
                        for (value in probabilities) {
                            itemResult.probabilities[j] = truncateToInt(value * revertScale)
                            j++
                        }
                    }
                    val polygon = itemResult.polygon
                    if (polygon != null) {
                        var j = 0
                        for (value in polygon) {
                            itemResult.polygon[j] = truncateToInt(value * revertScale)
                            j++
                        }
                    }
                    val rect = itemResult.rect
                    if (rect != null) {
                        var j = 0
                        for (value in rect) {
                            itemResult.rect[j] = truncateToInt(value * revertScale)
                            j++
                        }
                    }
                    val charBoxes = itemResult.charBoxes
                    if (charBoxes != null) {
                        var j = 0
                        // j advances even for null rows, keeping it aligned with positions in
                        // charBoxes.
                        for (kBoxes in charBoxes) {
                            if (kBoxes != null) {
                                var k = 0
                                for (value in kBoxes) {
                                    itemResult.charBoxes[j][k] = truncateToInt(value * revertScale)
                                    k++
                                }
                            }
                            j++
                        }
                    }
                    val charBoxesRect = itemResult.charBoxesRect
                    if (charBoxesRect != null) {
                        var j = 0
                        for (kBoxes in charBoxesRect) {
                            if (kBoxes != null) {
                                var k = 0
                                for (value in kBoxes) {
                                    itemResult.charBoxesRect[j][k] = truncateToInt(value * revertScale)
                                    k++
                                }
                            }
                            j++
                        }
                    }
                    val paragraphPolygon = itemResult.paragraphPolygon
                    if (paragraphPolygon != null) {
                        var j = 0
                        for (value in paragraphPolygon) {
                            itemResult.paragraphPolygon[j] = truncateToInt(value * revertScale)
                            j++
                        }
                    }
                }
            }
        }
    }

    private companion object {
        private const val TAG = "SuperText.BitmapCompressor"

        /**
         * Pixel limits above which compress scales the bitmap down.
         */
        private const val requiredWidth = 1088

        private const val requiredHeight = 1920
    }
}
