// Stand-in for the UI kit's responsive UI config manager under its other short name a.
package com.garberex.responsiveui.config

import android.content.Context

object a {
    @JvmStatic
    fun h(context: Context): a_2 = a_2.p(context)
}
