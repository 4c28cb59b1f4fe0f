/*
 * Draws an ImageSpan's drawable at a vertical offset chosen by its alignment mode, keeping the
 * drawable only through a weak reference. On each draw the canvas is saved, translated to x and
 * the computed offset, and drawn on. The canvas is always restored afterwards, even if drawing
 * throws.
 */
package com.oplus.scanner.ui.panel.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class WeakDrawableSpan(
    drawable: Drawable,
    verticalAlignment: Int
) : ImageSpan(drawable, verticalAlignment) {
    companion object

    private var cachedDrawable: WeakReference<Drawable>? = null

    private fun getCachedDrawable(): Drawable {
        // On the first call, or after the reference has been cleared, this reads the drawable
        // property again and caches it.
        return cachedDrawable?.get() ?: drawable.also { cachedDrawable = WeakReference(it) }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val b = getCachedDrawable()
        val saveCount = canvas.save()
        try {
            val transY = when (mVerticalAlignment) {
                // Bottom alignment puts the drawable's bottom on the line's bottom; baseline
                // alignment lifts it further by the font descent.
                ALIGN_BOTTOM -> (bottom - b.bounds.bottom).toFloat()
                ALIGN_BASELINE -> (bottom - b.bounds.bottom - paint.fontMetricsInt.descent).toFloat()
                // With top 0, bottom 40 and a drawable height of 20, the offset is 20 - 10 = 10.
                ALIGN_CENTER -> (top + (bottom - top) / 2f) - b.bounds.height() / 2f
                else -> {
                    // Center the drawable on the middle of the font's ascent/descent span
                    val fontMetrics = paint.fontMetricsInt
                    // With y 30, ascent -24 and descent 6, the font midpoint is 30 + 6 - 15 = 21,
                    // so a drawable of height 10 starts at 16.
                    y + fontMetrics.descent - (fontMetrics.descent - fontMetrics.ascent) / 2f - b.bounds.height() / 2f
                }
            }
            canvas.translate(x, transY)
            b.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }
}
