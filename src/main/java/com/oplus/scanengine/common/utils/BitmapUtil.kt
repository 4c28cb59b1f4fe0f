/*
 * Bitmap helpers: JPEG encoding to bytes, conversion to ARGB_8888, guarded recycling, and growing
 * a rect by a margin clamped to image bounds. The conversions log exceptions and return null
 * instead of throwing.
 */
package com.oplus.scanengine.common.utils

import android.graphics.Bitmap
import android.graphics.Rect
import java.io.ByteArrayOutputStream

object BitmapUtil {
    const val TAG = "BitmapUtil"

    /**
     * Encodes at JPEG quality 100 into memory, so any alpha channel is dropped.
     */
    fun bitmap2Bytes(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }


    /**
     * Always returns a new mutable ARGB_8888 copy, whatever the source config. The source bitmap
     * stays the caller's to recycle.
     */
    fun bitmapRGBA16ToARGB888(bitmap_F16: Bitmap): Bitmap? {
        try {
            return bitmap_F16.copy(Bitmap.Config.ARGB_8888, true)
        } catch (e: Exception) {
            LogUtils.e(TAG, "error: ${e.message}")
            return null
        }
    }

    /**
     * ARGB_8888 and RGB_565 inputs come back as the same instance, so a caller recycling both
     * input and result must check identity. Other configs get a new immutable copy.
     */
    fun bitmapToARGB888(origBitmap: Bitmap): Bitmap? {
        try {
            val config = origBitmap.config
            return if (Bitmap.Config.ARGB_8888 == config
                || Bitmap.Config.RGB_565 == config
            ) {
                origBitmap
            } else {
                LogUtils.d(TAG, "bitmapToARGB888 config: $config")
                origBitmap.copy(Bitmap.Config.ARGB_8888, false)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "bitmapToARGB888 error: ${e.message}")
            return null
        }
    }

    /**
     * Does nothing for null or already recycled bitmaps. A failure inside recycle is logged, not
     * thrown.
     */
    fun recycleBitmap(bitmap: Bitmap?) {
        kotlin.runCatching {
            if (bitmap?.isRecycled != true) {
                bitmap?.recycle()
            }
        }.onFailure {
            LogUtils.e(TAG, "recycle bitmap error:$it")
        }
    }


    /**
     * Grows each side by 10% of the longer edge (at least 1), truncating toward zero, then clamps
     * to 0 and the given maxima. Example: (100,50,300,150) is 200 wide, so the margin is 20 and
     * the result is (80,30,320,170) when the maxima are larger.
     */
    fun resizeRect(rect: Rect, maxWidth: Int, maxHeight: Int): Rect {
        val margin = calculateMargin(rect.width(), rect.height())
        val left = (rect.left - margin).toInt().let { if (it > 0) it else 0 }
        val right = (rect.right + margin).toInt().let { if (it < maxWidth) it else maxWidth }
        val top = (rect.top - margin).toInt().let { if (it > 0) it else 0 }
        val bottom = (rect.bottom + margin).toInt().let { if (it < maxHeight) it else maxHeight }
        return Rect(left, top, right, bottom)
    }

    private fun calculateMargin(width: Int, height: Int): Float {
        val margin = if (height > width) 0.1f * height else 0.1f * width
        return Math.max(1F, margin)
    }
}
