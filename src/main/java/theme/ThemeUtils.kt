package theme

import android.content.Context
import android.util.TypedValue

object ThemeUtils {
    /**
     * The colour that the context's theme gives [attr]; a colour state list gives its default
     * colour, and an attribute that the theme leaves unset (or no context) gives 0 (transparent).
     */
    @JvmStatic
    fun getAttrColor(context: Context?, attr: Int): Int {
        val value = TypedValue()
        if (context == null || !context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) {
            context.getColorStateList(value.resourceId).defaultColor
        } else {
            value.data
        }
    }
}
