// Stand-in for the UI kit's ResponsiveUIConfig: the responsive config manager under its readable names.
package com.garberex.responsiveui.config

import android.content.Context

class ResponsiveUIConfig private constructor(context: Context) : a_2(context) {
    val uiStatus: Data<UIConfig.Status> get() = n()
    val uiConfig: Data<UIConfig> get() = m()

    fun flush(context: Context) = f(context)

    companion object {
        @JvmStatic
        fun newInstance(context: Context): ResponsiveUIConfig = ResponsiveUIConfig(context)
    }
}
