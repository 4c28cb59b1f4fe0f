package com.oplus.scanengine.common.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Drawable helpers of the router dialogs.
 */
object DrawableUtils {

    /**
     * The drawable drawn at width x height, as a new bitmap drawable (app icons come in many
     * sizes; the chooser shows them all at one size).
     */
    @JvmStatic
    fun zoomDrawable(drawable: Drawable, width: Int, height: Int): Drawable {
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val oldBounds = drawable.copyBounds()
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(canvas)
        drawable.bounds = oldBounds
        return BitmapDrawable(Resources.getSystem(), bitmap)
    }
}
