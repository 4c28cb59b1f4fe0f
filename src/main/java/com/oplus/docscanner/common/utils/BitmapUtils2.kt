/*
 * Stateless helpers that validate, encode, decode, measure, scale and rotate Android bitmaps. The
 * size path runs compressBitmapToSize, then computeQualityWithinSize (a binary search over encoder
 * quality against a byte limit), then compressWithQuality, then compressBitmap, which re-encodes
 * and decodes the result. The fit path runs fitBitmapToBounds, then downscaleBitmap, then
 * scaleBitmap. Several methods return the input bitmap unchanged instead of failing when arguments
 * are out of range or an operation throws. No state is shared between calls.
 */
package com.oplus.docscanner.common.utils

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.graphics.Matrix
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import app.log.DocScannerLog

object BitmapUtils2 {

    private const val TAG = "BitmapUtils"

    /** Throws when [bitmap] can't be read any more (recycled) or holds no pixels. */
    @JvmStatic
    fun checkBitmap(bitmap: Bitmap) {
        require(!bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0) { "invalid bitmap $bitmap" }
    }

    /**
     * Encodes the whole bitmap as JPEG in memory with quality defaulting to 100 and returns
     * exactly the bytes Bitmap.compress wrote, which is an empty array if it wrote nothing.
     */
    @JvmStatic
    fun toJpegBytes(bitmap: Bitmap, quality: Int = 100): ByteArray {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        return outputStream.toByteArray()
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode, and any Throwable, including
     * OutOfMemoryError, is logged and also becomes null.
     */
    @JvmStatic
    fun bytesToBitmap(byteArray: ByteArray): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "bytesToBitmap error $e")
        }

        return bitmap
    }

    /**
     * Lets a nullable Closeable be closed in a finally block without a null check; only
     * IOException is swallowed, so other exceptions from close still propagate.
     */
    @JvmStatic
    fun Closeable?.closeQuietly() {
        if (this != null) {
            try {
                close()
            } catch (e: IOException) {
                // 关闭失败时忽略
            }
        }
    }

    /**
     * 按指定质量压缩bitmap，并将压缩结果重新解码为bitmap返回
     *
     * @param bitmap Bitmap 待压缩的bitmap
     * @param cf CompressFormat
     * @param target Int 压缩质量
     */
    @JvmStatic
    fun compressBitmap(
        bitmap: Bitmap,
        cf: CompressFormat,
        target: Int
    ): Bitmap {
        DocScannerLog.debug(TAG, "compressBitmapTarget target = $target")
        // The round trip through the encoder means the returned bitmap is a new decode that
        // carries the artefacts of the chosen format and quality.
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(cf, target, outputStream)
        val out = outputStream.toByteArray()
        DocScannerLog.debug(TAG, "compressBitmapTarget out size = ${out.size}")
        val inputStream = ByteArrayInputStream(out)
        val compressBitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        outputStream.close()
        // If the encoded bytes cannot be decoded, the !! throws NullPointerException instead of
        // returning null.
        return compressBitmap!!
    }

    /**
     * A null format or a quality outside 0..100 returns the input untouched; any other value
     * re-encodes and decodes, even at quality 100.
     */
    @JvmStatic
    fun compressWithQuality(bitmap: Bitmap, format: CompressFormat?, quality: Int): Bitmap {
        if (format == null || quality < 0 || quality > 100) return bitmap
        return compressBitmap(bitmap, format, quality)
    }

    @JvmStatic
    fun compressBitmapToSize(
        bitmap: Bitmap,
        format: CompressFormat?,
        maxSize: Long,
        minQuality: Int
    ): Bitmap {

        // A null format makes computeQualityWithinSize return 100 and compressWithQuality return
        // early, so the original bitmap comes back.
        return compressWithQuality(
            bitmap,
            format,
            computeQualityWithinSize(bitmap, format, maxSize, minQuality)
        )
    }

    /**
     * 使用二分法计算能把bitmap压缩到指定大小以内的质量
     * @param maxSize     需要压缩的最大值，单位B
     * @param minQuality  二分查找的精度，质量区间小于该值时停止
     * @return 压缩质量，无需压缩或出错时返回100
     */
    @JvmStatic
    fun computeQualityWithinSize(
        src: Bitmap?,
        format: CompressFormat?,
        maxSize: Long,
        minQuality: Int
    ): Int {
        //参数无效时直接返回100
        if (src == null || format == null || maxSize < 0 || minQuality <= 0) return 100

        var minQuality = minQuality
        val baos = ByteArrayOutputStream(1024 * 64)
        try {
            src.compress(format, 100, baos)
            val baosByte = baos.toByteArray()
            val baosSize = baosByte.size
            val ms = System.currentTimeMillis().toString()
            DocScannerLog.debug(TAG, "computeBitmapQualityWithinSize current= ${baosSize.toFloat()/1048576L}.MB")
            // The first pass measures at full quality; output strictly below maxSize needs no
            // search, while output exactly equal to it still goes through the search.
            if (baosSize < maxSize) return 100
            // min holds a quality treated as fitting and max one found too big or the upper end;
            // the starting 5 is assumed to fit and is never encoded.
            var min = 5
            var max = 100
            // minQuality is the stopping width, not a quality floor. Example with minQuality 10
            // where every quality above 40 is too big: 52 too big gives max 52, 28 fits gives min
            // 28, 40 fits gives min 40, 46 too big gives max 46, and 46-40 = 6 < 10 stops with 40.
            while (max - min >= minQuality) {
                // One buffer serves every trial, so reset() is needed to keep earlier output out
                // of the measured size.
                baos.reset()
                val mid = (max + min) / 2
                // Search passes measure output in the requested format.
                src.compress(format, mid, baos)
                // Only a size strictly greater than maxSize counts as too big, so output exactly
                // at the limit is accepted.
                if (baos.toByteArray().size > maxSize) {
                    max = mid
                } else {
                    min = mid
                }
            }
            // If no trial fits, min never moves and 5 is returned without being checked against
            // maxSize.
            return min
        } catch (e: Exception) {
            DocScannerLog.error(TAG, "computeBitmapQualityWithinSize error ${e.message}")
            return 100
        } finally {
            baos.closeQuietly()
        }
    }

    /**
     * Caps the longer side at maxSize while keeping the aspect ratio, using the srcWidth and
     * srcHeight arguments rather than the bitmap's own size. For example, 4000x3000 with maxSize
     * 2000 gives 2000x1500. Square sizes take the first branch, a size already within the limit
     * returns the same bitmap, and scaling is unfiltered.
     */
    @JvmStatic
    fun scaleToLimit(bitmap: Bitmap, srcWidth: Int, srcHeight: Int, maxSize: Int): Bitmap {
        val (width, height) = when {
            srcWidth >= srcHeight && srcWidth > maxSize -> {
                // toInt truncates, so the short side can lose up to one pixel.
                val h = (srcHeight.toFloat() / srcWidth * maxSize).toInt()
                maxSize to h
            }
            srcHeight > srcWidth && srcHeight > maxSize -> {
                val w = (srcWidth.toFloat() / srcHeight * maxSize).toInt()
                w to maxSize
            }
            else -> return bitmap
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, false)
    }

    /**
     * 获取图片的宽高
     * @return pair.first是宽，pair.second是高, 可能为空
     */
    @JvmStatic
    fun getBitmapSize(file: File): Pair<Int, Int>? {
        if (!file.exists()) {
            DocScannerLog.warn(TAG, "getBitmapWH file not exists")
            return null
        }
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            val options =
                Options().apply {
                    // A bounds-only decode reads the header without allocating pixels;
                    // decodeStream then returns null and the size is read back from options.
                    inJustDecodeBounds = true
                }
            BitmapFactory.decodeStream(fis, null, options)
            val w = options.outWidth
            val h = options.outHeight
            return w to h
        } catch (e: Exception) {
            DocScannerLog.error(TAG, "getBitmapWH $e")
        } finally {
            fis?.close()
        }
        return null
    }

    /**
     * 将bitmap缩放到指定宽高，宽或高为0时返回原图
     *
     * @param bitmap bitmap
     * @return Bitmap，缩放后的bitmap，缩放失败时返回原图；原图为空或已回收时返回null
     */
    @JvmStatic
    fun resizeBitmap(
        bitmap: Bitmap?,
        width: Int,
        height: Int
    ): Bitmap? {

        // Null, recycled or zero-allocation bitmaps give null. Others give a filtered scaled
        // bitmap, or the source when either requested side is 0 or createScaledBitmap throws, for
        // example on a negative size.
        return bitmap?.takeIf {
            !it.isRecycled && it.allocationByteCount > 0
        }?.run {
            try {
                if (width == 0 || height == 0) {
                    this
                } else {
                    Bitmap.createScaledBitmap(this, width, height, true)
                }
            } catch (e: Throwable) {
                DocScannerLog.debug(TAG, "resizeToBitmap error return src $e")
                this
            }
        }
    }


    /**
     * Rotates about the centre with filtering, and createBitmap sizes the result to the rotated
     * bounds, so 90 degrees turns 400x300 into 300x400. A degree of 0 returns the same instance,
     * and a failure logs and returns the source.
     */
    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, degree: Float): Bitmap {
        if (degree == 0f) {
            return bitmap
        }
        try {
            val matrix = Matrix()
            matrix.setRotate(degree, bitmap.width / 2f, bitmap.height / 2f)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: Exception) {
            DocScannerLog.error(TAG, "rotate bitmap error=$e")
        }
        return bitmap
    }

    /**
     * A null source or a non-positive scale returns the source as it is. Otherwise both sides are
     * multiplied and truncated, so 0.5 on 1001x601 gives 500x300.
     */
    @JvmStatic
    fun scaleBitmap(source: Bitmap?, scale: Float, isFilter: Boolean): Bitmap? {
        if (source == null || scale <= 0f) {
            return source
        }
        val width = (source.width * scale).toInt()
        val height = (source.height * scale).toInt()
        return Bitmap.createScaledBitmap(source, width, height, isFilter)
    }

    /**
     * bitmap 超出边界值时按比例缩小
     *
     * @param src bitmap 原图片
     * @param maxWidth width是一个边界值
     * @param maxHeight height是一个边界值
     * @param scaleRatio 缩放比例
     * @return Bitmap 缩小后的 bitmap
     */
    @JvmStatic
    fun downscaleBitmap(
        src: Bitmap,
        maxWidth: Int,
        maxHeight: Int,
        scaleRatio: Float
    ): Bitmap {
        val width = src.width
        val height = src.height
        // Both bounds must be positive for any scaling, and exceeding either one is enough;
        // scaleRatio is then applied as given to both sides.
        val isBeyond = maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)
        if (isBeyond) {
            val out = scaleBitmap(src, scaleRatio, true)
            if (out != null) {
                return out
            }
        }
        return src
    }

    /**
     * 将 bitmap 缩小到边界值以下
     *
     * @param src bitmap 原图片
     * @param maxWidth width是一个边界值
     * @param maxHeight height是一个边界值
     * @return Bitmap 缩小后的 bitmap
     */
    @JvmStatic
    fun fitBitmapToBounds(
        src: Bitmap?,
        maxWidth: Int,
        maxHeight: Int,
        threshold: Int,
    ): Bitmap? {
        // Null input gives null; threshold is passed straight to ImageUtils.calculateScale, and
        // downscaleBitmap applies the ratio only when the bitmap exceeds the bounds.
        return src?.let {
            val scaleRatio =
                ImageUtils.calculateScale(src.width.toDouble(), src.height.toDouble(), maxWidth.toDouble(), maxHeight.toDouble(), threshold).toFloat()
            downscaleBitmap(src, maxWidth, maxHeight, scaleRatio)
        }
    }
}
