// Stand-in for the UI kit's theme attribute reader (short name b_2): resolves a colour attribute of the context's theme.
package com.garberex.appcompat.theme

import android.content.Context
import android.util.TypedValue

object b_2 {
    @JvmStatic
    fun a(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
