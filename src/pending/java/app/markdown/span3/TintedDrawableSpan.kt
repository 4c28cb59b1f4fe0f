/*
 * Draws its drawable source through the base markdown span and leaves line height unchanged. When
 * no non-zero tint colour was given, the drawable is tinted once with the text paint's colour. A
 * hidden span draws nothing.
 */
package app.markdown.span3

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.LineHeightSpan
import app.drawable.TintColor
import app.drawable.TintableDrawable
import app.markdown.span.BaseMarkdownSpan
import com.oplus.scanner.markdown.core.MarkdownTheme

class TintedDrawableSpan(
    theme: MarkdownTheme,
    private val drawableSource: DrawableSource,
    private val tintColor: Int,
    private val width: Int,
    private val textSize: Float,
    private var hidden: Boolean
) : BaseMarkdownSpan(theme, drawableSource, 2, false), LineHeightSpan {

    // With a non-zero colour the drawable is never tinted from the paint
    private var mTintDrawable = tintColor != 0

    /**
     * Empty, so the line keeps the height its own text metrics give.
     */
    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt,
    ) {
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (hidden) return

        // The flag is set only after a tint is applied, so a drawable that has not loaded, or is
        // not a TintableDrawable, is checked again on every draw. Once the flag is set, later
        // paint colour changes are not followed.
        if (!mTintDrawable && drawableSource.hasDrawable()) {
            val drawable: Drawable? = drawableSource.getDrawable()
            if (drawable is TintableDrawable) {
                drawable.tintTarget().applyTint(TintColor(paint.color))
                mTintDrawable = true
            }
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
    }
}
