package theme

import android.content.Context
import android.util.TypedValue

object ThemeColorUtils {
    /** The colour that the context's theme gives [attr], or [defaultColor] when the theme sets none. */
    @JvmStatic
    fun getAttrColor(context: Context, attr: Int, defaultColor: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else defaultColor
    }
}
