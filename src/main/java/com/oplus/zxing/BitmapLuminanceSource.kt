package com.oplus.zxing

import android.graphics.Bitmap
import com.google.zxing.LuminanceSource

/**
 * The luminance of an Android bitmap's pixels, for the zxing readers.
 */
open class BitmapLuminanceSource(bitmap: Bitmap) : LuminanceSource(bitmap.width, bitmap.height) {

    private val luminances: ByteArray = ByteArray(bitmap.width * bitmap.height)

    init {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            val p = pixels[i]
            val r = p shr 16 and 0xff
            val g = p shr 8 and 0xff
            val b = p and 0xff
            luminances[i] = luminance((r + 2 * g + b) / 4).toByte()
        }
    }

    protected open fun luminance(value: Int): Int = value

    override fun getRow(y: Int, row: ByteArray?): ByteArray {
        val result = if (row == null || row.size < width) ByteArray(width) else row
        System.arraycopy(luminances, y * width, result, 0, width)
        return result
    }

    override fun getMatrix(): ByteArray = luminances
}
