package theme

import android.content.Context

object ThemeUtils {
    /**
     * The colour that the context's theme gives [attr], the same lookup as theming.ThemeUtils
     * under the name these callers use.
     */
    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int = theming.ThemeUtils.resolveAttr(context, attr)
}
