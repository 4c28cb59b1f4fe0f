/*
 * Scales a bitmap so that it fits a maximum width, or otherwise a maximum height, and applies an
 * optional rotation. All of this happens once, in the constructor, and getCompressedBitmap returns
 * the result. revertOcrScale then maps OCR boxes found on the compressed image back to source
 * coordinates by multiplying them by the inverse of the scale, and it keeps at most two results.
 */
package image.compress

import android.graphics.Bitmap
import android.graphics.Matrix
import app.geometry.ObjectInfo
import com.coloros.ocrscanner.repository.docprocess.DetectPoint
import app.ocr.OcrLogger

/**
 * maxWidth2 sets maxHeight, and float sets rotation in degrees; a null argument keeps the defaults
 * of 1080, 1920 and 0.
 */
class BitmapCompressor(bitmap: Bitmap, maxWidth: Int? = null, maxWidth2: Int? = null, float: Float? = null) {

    companion object {
        // 压缩后的图片最大宽度
        private const val COMPRESS_MAX_WIDTH = 1080

        // 压缩后图片最大高度
        private const val COMPRESS_MAX_HEIGHT = 1920
    }

    private val sourceBitmap: Bitmap
    private var compressedBitmap: Bitmap? = null

    // 压缩图片的缩放大小
    private var scale = 1.0f

    // 读取图片时需要的缩放大小
    private var sourceScale = 1f

    // 要保存的图片的宽度
    private var maxWidth = COMPRESS_MAX_WIDTH

    // 要保存的图片的高度
    private var maxHeight = COMPRESS_MAX_HEIGHT

    // 需要旋转的角度
    private var rotation = 0f

    init {
        sourceBitmap = bitmap
        if (maxWidth != null) {
            this.maxWidth = maxWidth
        }
        if (maxWidth2 != null) {
            maxHeight = maxWidth2
        }
        if (float != null) {
            rotation = float
        }
        compress()
    }

    private fun compress() {
        val sourceWidth = sourceBitmap.width
        val sourceHeight = sourceBitmap.height
        OcrLogger.logDebug(
            "BitmapCompressor",
            "before compress bitmap size($sourceWidth,$sourceHeight), read file scaleSize($sourceScale)"
        )
        // Width is checked first, and height only when the width already fits. With the defaults,
        // 2160x3000 gives scale 0.5 and 1080x1500, and 1000x3840 gives 0.5 and 500x1920.
        if (sourceWidth > maxWidth) {
            scale = maxWidth / sourceWidth.toFloat()
        } else {
            if (sourceHeight > maxHeight) {
                scale = maxHeight / sourceHeight.toFloat()
            }
        }
        // With no scaling and no rotation, the source instance itself is returned, so the caller
        // shares that bitmap.
        if (scale == 1.0f && rotation == 0f) {
            scale = 1.0f
            // 此时未对图片做压缩，直接返回原图
            compressedBitmap = sourceBitmap
        } else {
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            matrix.postRotate(rotation)
            // Scaling is applied before rotation, and filtering is on for smoother downscaling; a
            // 90 degree rotation swaps the output width and height.
            compressedBitmap = Bitmap.createBitmap(
                sourceBitmap,
                0,
                0,
                sourceWidth,
                sourceHeight,
                matrix,
                true
            )
        }
        OcrLogger.logDebug(
            "BitmapCompressor",
            "after compressed bitmap size(${compressedBitmap?.width},${compressedBitmap?.height}), compress scaleSize($scale)"
        )
    }

    /**
     * 获取压缩之后的bitmap
     */
    fun getCompressedBitmap(): Bitmap {
        return compressedBitmap ?: Bitmap.createBitmap(0, 0, Bitmap.Config.RGB_565)
    }

    fun revertOcrScale(ocrResult: List<ObjectInfo>?): List<ObjectInfo> {
        // Inverts the compression scale. For example, with scale 0.5 and sourceScale 1, finalScale
        // is 2, so the point (100, 40) maps to (200, 80).
        val finalScale = 1.0f / (scale * sourceScale)
        OcrLogger.logDebug("BitmapCompressor", "revert scale ocr result size:($finalScale)")
        val scaleObjectInfoResult = ArrayList<ObjectInfo>()
        // A null input yields an empty list.
        if (ocrResult != null) {
            for (item in ocrResult) {
                // 最多只取前两个
                if (scaleObjectInfoResult.size >= 2) {
                    OcrLogger.logInfo("BitmapCompressor", "scaleObjectInfoResult exceed max size limit , size=${ocrResult.size}")
                    continue
                }
                val rawUpperLeft = item.box.p1
                val rawLowerRight = item.box.p2
                // Only the two corner points change; every other field of the box and the item is
                // carried over through copy.
                val scaledBox = item.box.copy(
                    p1 = DetectPoint(
                        rawUpperLeft.coordX * finalScale,
                        rawUpperLeft.coordY * finalScale,
                    ),
                    p2 = DetectPoint(
                        rawLowerRight.coordX * finalScale,
                        rawLowerRight.coordY * finalScale,
                    )
                )

                scaleObjectInfoResult.add(
                    item.copy(
                        box = scaledBox
                    )
                )
            }
        }
        return scaleObjectInfoResult
    }
}
