package style

import android.graphics.Typeface
import android.widget.TextView

/** The text style of the bar buttons on the crop screens: the medium weight of the system font. */
object TextStyleUtils {
    @JvmStatic
    fun applyStyle(textView: TextView?) {
        textView?.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
}
