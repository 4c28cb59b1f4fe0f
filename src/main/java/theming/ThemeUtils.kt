package theming

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * Reads a colour attribute of the context's theme; 0 when the theme does not set it.
 */
object ThemeUtils {
    @JvmStatic
    fun resolveAttr(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
