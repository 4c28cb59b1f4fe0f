/*
 * Rasterizes drawables into bitmaps, rescales them, and JPEG-encodes bitmaps. Both scaling methods
 * first draw the drawable into a bitmap at its intrinsic size through toBitmap. They then stretch
 * that bitmap with a scale matrix to the requested size. The display variant wraps the result in
 * Resources built from the window's display metrics.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.WindowManager
import java.io.ByteArrayOutputStream

object BitmapUtils2 {
    /**
     * Encodes at JPEG quality 10 of 100. A null bitmap writes nothing, so an empty array is
     * returned.
     */
    @JvmStatic
    fun toJpegBytes(bitmap: Bitmap?): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 10, baos)
        baos.flush()
        return baos.toByteArray()
    }

    @JvmStatic
    fun toBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Intrinsic width and height must be positive, because createBitmap rejects zero or
        // negative sizes. Opaque drawables get RGB_565, with no alpha channel. Any other opacity
        // keeps alpha with ARGB_8888.
        val bitmap: Bitmap = Bitmap.createBitmap(
            width, height,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        // draw paints only within the drawable's bounds, so the bounds are set to cover the whole
        // bitmap first.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    @JvmStatic
    fun scaleDrawable(drawable: Drawable, width: Int, height: Int): Drawable {
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        val bitmap = toBitmap(drawable)
        val matrix = Matrix()
        // Each axis gets its own factor, so the aspect ratio is not kept. For example, a 100x50
        // drawable asked for 200x200 gets factors 2.0 and 4.0.
        val scaleW = width.toFloat() / drawableWidth
        val scaleH = height.toFloat() / drawableHeight
        matrix.postScale(scaleW, scaleH)
        // Passing true smooths the scaled pixels with bilinear filtering.
        val dstBmp = Bitmap.createBitmap(bitmap, 0, 0, drawableWidth, drawableHeight, matrix, true)
        return BitmapDrawable(null as Resources?, dstBmp)
    }

    @JvmStatic
    fun scaleDrawableForDisplay(
        drawable: Drawable,
        width: Int,
        height: Int,
        manager: WindowManager?,
        context: Context?
    ): Drawable {
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        val bitmap = toBitmap(drawable)
        val matrix = Matrix()
        val scaleW = width.toFloat() / drawableWidth
        val scaleH = height.toFloat() / drawableHeight
        matrix.postScale(scaleW, scaleH)
        val dstBmp = Bitmap.createBitmap(bitmap, 0, 0, drawableWidth, drawableHeight, matrix, true)
        val metrics = DisplayMetrics()
        // With a null manager, the metrics stay as newly constructed.
        manager?.defaultDisplay?.getMetrics(metrics)
        val res = Resources(context?.assets, metrics, null)
        return BitmapDrawable(res, dstBmp)
    }

}
