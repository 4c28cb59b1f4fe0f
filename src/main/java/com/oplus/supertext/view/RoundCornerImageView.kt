/*
 * Clips an image view to a rounded rectangle that hugs the drawable as it is fitted and centered,
 * not the whole view. The clip path is rebuilt on every draw from the current size, the drawable
 * bounds and cornerRedis.
 */
package com.oplus.supertext.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

class RoundCornerImageView(context: Context) : AppCompatImageView(context) {

    private val viewRect = RectF()
    var cornerRedis = 0F
        set(value) {
            field = value
            postInvalidate()
        }
    val clipPath = Path()

    override fun onDraw(canvas: Canvas) {
        clipPath.reset()
        viewRect.set(0F, 0F, this.width.toFloat(), this.height.toFloat())
        val drawable = this.drawable
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        val w = drawable?.bounds?.width() ?: 0
        val h = drawable?.bounds?.height() ?: 0
        // The check skips scaling when there is no drawable or its bounds are empty, which would
        // otherwise divide by zero.
        if (w * h > 0) {
            // Fit-center scale; e.g. a 400x300 view and 200x100 bounds give min(2, 3) = 2, a
            // 400x200 rect offset to y 50..250.
            val scale = min(viewRect.width() / w, viewRect.height() / h)
            viewRect.set(0F, 0F, w * scale, h * scale)
            viewRect.offset(centerX - viewRect.centerX(), centerY - viewRect.centerY())
        }
        var radius = cornerRedis
        // shrink the radius when it is too large for the clipped rect
        if (viewRect.width().coerceAtMost(viewRect.height()) < cornerRedis * 5) {
            radius = cornerRedis * (
                    viewRect.width().coerceAtMost(viewRect.height()) / (radius * 5f))
        }
        clipPath.addRoundRect(viewRect, radius, radius, Path.Direction.CW)
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
    }
}
