/*
 * Draws the receiver bitmap letterboxed onto a new ARGB_8888 sRGB bitmap of the requested size. It
 * first fills the whole canvas with the given colour, then scales the source uniformly to fit and
 * centres it.
 */
package com.oplus.supertext.core.view.scan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.Paint

/**
 * 图片适配器
 */
object BitmapFitter {
    /**
     * 将bitmap 按照目标比例居中展示到视图中后，生成缩放/适配后新的bitmap
     *
     * @receiver 原始bitmap
     * @param width 视图宽度
     * @param height 视图高度
     * @param color 填充色
     * @return [Bitmap]?
     */
    @Suppress("ReturnCount")
    fun Bitmap.fitBitmap(width: Int, height: Int, color: Int): Bitmap? {
        // A zero target side returns null, since Bitmap.createBitmap rejects a zero width or
        // height.
        if (width == 0 || height == 0) return null

        val destBitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888, true, ColorSpace.get(ColorSpace.Named.SRGB))
        val canvas = Canvas(destBitmap)
        val paint = Paint()
        paint.color = color
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        // The smaller ratio keeps the whole image inside the target. For example, 200x100 into
        // 400x400 gives scale min(2, 4) = 2, a 400x200 image and margins of 0 and 100.
        val scale = minOf(width.toFloat() / this.width, height.toFloat() / this.height)
        val displayWidth = (this.width * scale).toInt()
        val displayHeight = (this.height * scale).toInt()
        val marginHorizontal = (width - displayWidth) / 2
        val marginVertical = (height - displayHeight) / 2

        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postTranslate(marginHorizontal.toFloat(), marginVertical.toFloat())
        canvas.drawBitmap(this, matrix, null)

        return destBitmap
    }
}
