/*
 * Draws one bitmap scaled from its full size into a target rectangle, which defaults to the whole
 * measured view when no rectangle is set.
 */
package com.oplus.scanner.common.core.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class ScannerStickImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    private val paint: Paint by lazy {
        return@lazy Paint().apply {
            flags = Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.FILL
        }
    }

    private val stickRect: Rect = Rect()
    private val renderRect: Rect = Rect()
    private var stickBitmap: Bitmap? = null

    fun setStickBitmap(bitmap: Bitmap?) {
        stickBitmap = bitmap;
        bitmap?.let {
            stickRect.set(0, 0, it.width, it.height)
            // Clearing the target makes the next onDraw fill the view, so setStickRenderRect must
            // be called after this to keep a custom area; a null bitmap leaves both rectangles as
            // they were.
            renderRect.setEmpty()
        }
        postInvalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (renderRect.isEmpty) {
            renderRect.set(0, 0, this.measuredWidth, this.measuredHeight)
        }
        stickBitmap?.let {
            canvas.drawBitmap(it, stickRect, renderRect, paint)
        }
    }

    fun setStickRenderRect(rect: Rect) {
        // No invalidate happens here; the new area is used at the next redraw.
        renderRect.set(rect);
    }

    companion object
}
