/*
 * Draws a card-shaped viewfinder: a half-transparent black mask over the view with a clear hole,
 * outlined in white. onMeasure sizes the hole into guideRect and onDraw reads it, so the frame
 * only shows after a measure pass.
 */
package com.oplus.scanner.ui.card

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * 描述：业务名片引导哦
 */
class CardGuideView(context: Context, attr: AttributeSet) :
    View(context, attr) {

    companion object {
        private const val ALPHA_MAX: Int = 0xFF
        private const val COLOR_MASK: Int = Color.BLACK
        private const val ASPECT_RATIO: Float = 5.0f / 3.0f
        private const val ALPHA_MASK: Int = ALPHA_MAX / 2
        private const val SCALE_VALUE: Float = -0.4f
    }

    private val guideRect: Rect = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val path: Path = Path()

    init {
        isForceDarkAllowed = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // draw mask
        paint.color = COLOR_MASK
        // Set after color, because assigning color also replaces alpha; 0xFF / 2 is 127, about
        // half opacity.
        paint.alpha = ALPHA_MASK
        paint.style = Paint.Style.FILL

        path.apply {
            reset()
            addRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), Path.Direction.CW)
            // This rectangle runs counter-clockwise against the clockwise outer one, so under the
            // default winding fill the hole is left unpainted.
            addRect(
                guideRect.left.toFloat(),
                guideRect.top.toFloat(),
                guideRect.right.toFloat(),
                guideRect.bottom.toFloat(),
                Path.Direction.CCW
            )
        }
        canvas.drawPath(path, paint)


        // draw guide border
        paint.color = Color.WHITE
        paint.alpha = ALPHA_MAX
        paint.style = Paint.Style.STROKE
        val density: Float = context.resources.displayMetrics.density
        paint.strokeWidth = (1f * density)
        canvas.drawRect(guideRect, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        with(guideRect) {
            setEmpty()
            offset(w / 2, h / 2)
            // A negative inset grows the empty centre point to 80% of each side; for example,
            // w=1000 and h=2000 give an 800 by 1600 box.
            inset((w * SCALE_VALUE).toInt(), (h * SCALE_VALUE).toInt())
            val ratio = height() * 1f / width()
            // Trims the longer side so that height is 5/3 of width; in the example, ratio 2.0
            // exceeds 1.667, so 133 comes off top and bottom, leaving 800 by 1334.
            if (ratio > ASPECT_RATIO) {
                inset(0, ((height() - width() * ASPECT_RATIO) / 2).toInt())
            } else {
                inset(((width() - height() / ASPECT_RATIO) / 2).toInt(), 0)
            }
        }
    }
}
