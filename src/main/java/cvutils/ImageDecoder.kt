package cvutils

import android.content.Context
import android.graphics.Bitmap

/** Turns a camera frame (NV21: the luma plane, then interleaved V/U at half size) into a bitmap. */
object ImageDecoder {

    fun decode(context: Context, nv21: ByteArray, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0 || nv21.size < width * height * 3 / 2) {
            return null
        }
        val pixels = IntArray(width * height)
        val frameSize = width * height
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
}
