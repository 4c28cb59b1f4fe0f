package shape

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A rounded rectangle drawable: its corners come from a [CornerSizes], it is filled with the tint
 * colour and outlined with the stroke colour and width. The paint style lives in its constant state.
 */
class RoundedDrawable(context: Context, corners: CornerSizes) : Drawable() {
    private val state = RoundedState(context, corners.copy())
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val path = Path()
    private val rect = RectF()

    override fun getConstantState(): RoundedState = state

    override fun setTintList(tint: ColorStateList?) {
        state.fillColor = tint?.defaultColor ?: Color.TRANSPARENT
        invalidateSelf()
    }

    fun setStrokeColor(color: Int) {
        state.strokeColor = color
        invalidateSelf()
    }

    fun setStrokeWidth(width: Float) {
        state.strokeWidth = width
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val c = state.corners
        // The stroke is centred on the edge, so the outline is inset by half its width.
        val inset = state.strokeWidth / 2f
        rect.set(bounds)
        rect.inset(inset, inset)
        path.reset()
        path.addRoundRect(
            rect,
            floatArrayOf(
                c.getTopLeft(), c.getTopLeft(), c.getTopRight(), c.getTopRight(),
                c.getBottomRight(), c.getBottomRight(), c.getBottomLeft(), c.getBottomLeft()
            ),
            Path.Direction.CW
        )
        if (state.style != Paint.Style.STROKE) {
            fillPaint.color = state.fillColor
            fillPaint.alpha = fillPaint.alpha * state.alpha / 255
            canvas.drawPath(path, fillPaint)
        }
        // The outline is drawn only when the style includes a stroke.
        if (state.style != Paint.Style.FILL && state.strokeWidth > 0f) {
            strokePaint.color = state.strokeColor
            strokePaint.strokeWidth = state.strokeWidth
            canvas.drawPath(path, strokePaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        state.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        strokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    class RoundedState(private val context: Context, val corners: CornerSizes) : ConstantState() {
        var fillColor = Color.TRANSPARENT
        var strokeColor = Color.TRANSPARENT
        var strokeWidth = 0f
        var alpha = 255
        var style: Paint.Style = Paint.Style.FILL_AND_STROKE

        fun setPaintStyle(style: Paint.Style) {
            this.style = style
        }

        override fun newDrawable(): Drawable = RoundedDrawable(context, corners).also {
            it.state.fillColor = fillColor
            it.state.strokeColor = strokeColor
            it.state.strokeWidth = strokeWidth
            it.state.alpha = alpha
            it.state.style = style
        }

        override fun getChangingConfigurations(): Int = 0
    }
}
