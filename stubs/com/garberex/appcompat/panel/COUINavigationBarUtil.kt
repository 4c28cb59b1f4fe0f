// Stand-in for the UI kit's COUINavigationBarUtil: the framework's navigation bar settings.
package com.garberex.appcompat.panel

import android.content.Context

object COUINavigationBarUtil {
    @JvmStatic
    fun isNavigationBarShow(context: Context): Boolean {
        val id = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && context.resources.getBoolean(id)
    }

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
