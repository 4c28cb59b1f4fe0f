package theme

import android.content.Context
import android.util.TypedValue

object ThemeUtils {

    /** The colour that [attr] names in [context]'s theme; 0 when the theme doesn't set it. */
    @JvmStatic
    fun getAttrColor(context: Context?, attr: Int): Int {
        val value = TypedValue()
        if (context == null || !context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
