/*
 * Draws a filled background shape behind a FrameLayout's children, either a pill or a rounded
 * rectangle chosen by guideTipsRadius. The paths are rebuilt in onMeasure from the measured size
 * and drawn in onDraw before the children. Changing the radius requests a layout so that the
 * matching path exists before the next draw.
 */
package com.oplus.supertext.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import app.resids.primary.DrawableIds
import roundrect.RoundRectPathFactory

class GuideTipsView(context: Context) : FrameLayout(context) {

    /**
     * Filled, anti-aliased paint; its color starts from a resource and can be replaced through
     * setGuideTipsBackgroundColor.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        this.style = Paint.Style.FILL
        this.color = context.resources.getColor(DrawableIds.toolbarIconColorDefaultWhite)
    }
    private val pillPath: Path = Path()
    private var roundRectPath: Path = Path()
    /**
     * Any value of 0 or less selects the pill shape. The setter requests a layout, so the paths are
     * rebuilt on the next measure pass.
     */
    var guideTipsRadius: Float = -1f
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    init {
        // A FrameLayout skips onDraw unless this is cleared, so the background would never be
        // painted.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        // Painted before super.onDraw so the shape sits under anything the view draws itself.
        if (guideTipsRadius > 0) {
            canvas.drawPath(roundRectPath, paint)
        } else {
            canvas.drawPath(pillPath, paint)
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measureWidth: Float = measuredWidth.toFloat()
        val measureHeight: Float = measuredHeight.toFloat()
        // The round-rect path is built only for a positive radius and a non-empty size; it returns
        // early, so the pill path stays as last built.
        if (guideTipsRadius > 0f && measureWidth > 0 && measureHeight > 0) {
            roundRectPath.run {
                reset()
                set(RoundRectPathFactory.getInstance().getRoundRectPath(RectF(.0f, .0f, measureWidth, measureHeight), guideTipsRadius))
            }
            return
        } else {

            pillPath.apply {
                reset()
                // The pill is a middle rect plus two end circles of half the height; e.g. 200x40
                // gives radius 20, a rect from x 20 to 180, and circles centered at (20, 20) and
                // (180, 20).
                val radius: Float = measureHeight / 2
                addRect(radius, 0f, measureWidth - radius, measureHeight, Path.Direction.CW)
                addCircle(radius, radius, radius, Path.Direction.CW)
                addCircle(measureWidth - radius, radius, radius, Path.Direction.CW)
            }
        }
    }

    fun setGuideTipsBackgroundColor(@ColorInt textToolbarBackgroundColor: Int) {
        paint.color = textToolbarBackgroundColor
        invalidate()
    }
}
