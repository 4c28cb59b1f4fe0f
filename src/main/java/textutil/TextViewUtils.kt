package textutil

import android.util.TypedValue
import android.widget.TextView

/**
 * Keeps a text from growing without bound when the system font is enlarged: the size follows the
 * font scale only up to the given level (1 = no growth, each level 15% more).
 */
object TextViewUtils {

    private const val LEVEL_STEP = 0.15f

    @JvmStatic
    fun adaptTextSize(textView: TextView, maxLevel: Int) {
        val metrics = textView.resources.displayMetrics
        val fontScale = textView.resources.configuration.fontScale
        val maxScale = 1f + (maxLevel - 1).coerceAtLeast(0) * LEVEL_STEP
        if (fontScale <= maxScale) return
        // textSize is in px with the font scale applied; take it back to the capped scale.
        val baseSp = textView.textSize / metrics.scaledDensity
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSp * metrics.density * maxScale)
    }
}
