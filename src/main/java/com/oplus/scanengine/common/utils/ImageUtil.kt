package com.oplus.scanengine.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import kotlin.math.min

/**
 * Bitmap helpers of the decoder and the recognizing dialog.
 */
object ImageUtil {

    /**
     * A copy of the bitmap turned by degrees.
     */
    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * An NV21 frame (width x height) as an ARGB bitmap; null when the buffer is too short.
     */
    fun yuv2Bitmap(nv21: ByteArray, width: Int, height: Int): Bitmap? {
        val frameSize = width * height
        if (width <= 0 || height <= 0 || nv21.size < frameSize * 3 / 2) {
            return null
        }
        val pixels = IntArray(frameSize)
        for (y in 0 until height) {
            val uvRow = frameSize + (y shr 1) * width
            for (x in 0 until width) {
                val luma = (nv21[y * width + x].toInt() and 0xff) - 16
                val uvIndex = uvRow + (x and 1.inv())
                val v = (nv21[uvIndex].toInt() and 0xff) - 128
                val u = (nv21[uvIndex + 1].toInt() and 0xff) - 128
                val c = 1.164f * maxOf(luma, 0)
                val r = (c + 1.596f * v).toInt().coerceIn(0, 255)
                val g = (c - 0.813f * v - 0.391f * u).toInt().coerceIn(0, 255)
                val b = (c + 2.018f * u).toInt().coerceIn(0, 255)
                pixels[y * width + x] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * The same conversion for callers that hand in their context.
     */
    fun yuv2Bitmap(context: Context, nv21: ByteArray, width: Int, height: Int): Bitmap? = yuv2Bitmap(nv21, width, height)

    /**
     * The scale that fits the bitmap inside width x height.
     */
    fun calculateScaleFactor(bitmap: Bitmap, width: Int, height: Int): Float {
        return min(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
    }

    fun scaleBitmap(bitmap: Bitmap, factor: Float): Bitmap {
        val matrix = Matrix()
        matrix.postScale(factor, factor)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}

/**
 * Recycles a bitmap that is not recycled yet.
 */
fun recycleSafe(bitmap: Bitmap?) {
    if (bitmap != null && !bitmap.isRecycled) {
        bitmap.recycle()
    }
}
