/*
 * Draws the image shrunk about its centre by up to 15% and clipped to a rounded rectangle whose
 * corner radius grows with the same scaleSize. It then draws a white rounded border at full view
 * size whose opacity also follows scaleSize. Both setters store a value and schedule a redraw.
 */
package com.oplus.scanner.ui.panel.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import res.ids.DimenIds

class SelectorImageView(context: Context, set: AttributeSet) : AppCompatImageView(context, set) {
    companion object {
        private const val SCALE_RATIO = 0.15f
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        color = resources.getColor(android.R.color.white)
        strokeWidth = resources.getDimension(DimenIds.dimenLowL)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val clipPath = Path()
    private val clipBounds = RectF()
    private val strokePath = Path()
    private val strokeBounds = RectF()
    private var scaleSize = 0f
    private var cornerRadius = 0f
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // scaleSize 0 draws at full size; scaleSize 1 gives 1 - 0.15 = 0.85, and the clip radius
        // becomes 1.5 × cornerRadius.
        val scale = 1 - SCALE_RATIO * scaleSize
        canvas.scale(scale, scale, (width / 2).toFloat(), (height / 2).toFloat())

        clipPath.reset()
        clipBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(
            clipBounds,
            cornerRadius * (1 + 0.5f * scaleSize),
            cornerRadius * (1 + 0.5f * scaleSize),
            Path.Direction.CW,
        )
        // The clip is applied while the canvas is scaled, so the rounded corners shrink along with
        // the image.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        // Restoring before the stroke is drawn keeps the border at the unscaled view bounds
        // instead of shrinking with the image.
        canvas.restore()
        strokeBounds.set(clipBounds)
        // A stroke is centred on its path, so insetting by half the width keeps the whole border
        // inside the view.
        strokeBounds.inset(strokePaint.strokeWidth / 2, strokePaint.strokeWidth / 2)
        strokePath.reset()
        strokePath.addRoundRect(
            strokeBounds,
            cornerRadius * (1 + 0.5f * scaleSize),
            cornerRadius * (1 + 0.5f * scaleSize),
            Path.Direction.CW
        )
        // The border fades in with scaleSize: 0 makes it invisible, 0.5 gives alpha 127, and 1
        // makes it opaque.
        strokePaint.alpha = (255 * scaleSize).toInt()
        canvas.drawPath(strokePath, strokePaint)
    }

    fun setCornerRedis(radis: Float) {
        cornerRadius = radis
        // postInvalidate lets this be called off the UI thread.
        postInvalidate()
    }

    fun setScaleSize(scale: Float) {
        scaleSize = scale
        postInvalidate()
    }
}
