// Stand-in for the UI kit's text-size helper (short name a_2): caps how far the user's font scale may enlarge text.
package com.garberex.appcompat.textutil

import android.util.TypedValue
import android.widget.TextView

object a_2 {
    /** The largest font scale for each level: 1 none, 2 small, 3 medium, 4 large, 5 huge. */
    private val LEVEL_SCALES = floatArrayOf(1.0f, 1.0f, 1.15f, 1.3f, 1.45f, 1.6f)

    private fun maxScale(level: Int): Float = LEVEL_SCALES[level.coerceIn(1, LEVEL_SCALES.size - 1)]

    /** Scales a text size by the font scale, up to the level's cap. */
    @JvmStatic
    fun f(size: Float, fontScale: Float, level: Int): Float {
        val base = size / fontScale
        return base * fontScale.coerceAtMost(maxScale(level))
    }

    /** Caps the text view's current size at the level. */
    @JvmStatic
    fun c(textView: TextView, level: Int) {
        val metrics = textView.resources.displayMetrics
        val fontScale = metrics.scaledDensity / (if (metrics.density == 0f) 1f else metrics.density)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, f(textView.textSize, fontScale, level))
    }
}
