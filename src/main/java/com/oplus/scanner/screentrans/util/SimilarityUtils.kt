package com.oplus.scanner.screentrans.util

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.abs

/**
 * Tells how alike two screenshots are, to see whether the screen scrolled or changed while a
 * translation was under way.
 */
object SimilarityUtils {
    private const val SIZE = 32
    private const val MAX_GRAY_DIFF = 16

    /**
     * Both pictures are scaled to 32x32; the result is the share (0..1) of those pixels whose gray
     * values differ by at most 16.
     */
    @JvmStatic
    fun calculateSimilarity(first: Bitmap, second: Bitmap): Float {
        val a = Bitmap.createScaledBitmap(first, SIZE, SIZE, true)
        val b = Bitmap.createScaledBitmap(second, SIZE, SIZE, true)
        var same = 0
        for (y in 0 until SIZE) {
            for (x in 0 until SIZE) {
                if (abs(gray(a.getPixel(x, y)) - gray(b.getPixel(x, y))) <= MAX_GRAY_DIFF) same++
            }
        }
        if (a !== first) a.recycle()
        if (b !== second) b.recycle()
        return same.toFloat() / (SIZE * SIZE)
    }

    private fun gray(color: Int): Int =
        (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000
}
