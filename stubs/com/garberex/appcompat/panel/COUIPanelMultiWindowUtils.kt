// Stand-in for the UI kit's COUIPanelMultiWindowUtils: window and bar sizes read from the framework.
package com.garberex.appcompat.panel

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

object COUIPanelMultiWindowUtils {
    @JvmStatic
    fun isInMultiWindowMode(activity: Activity?): Boolean = activity?.isInMultiWindowMode ?: false

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun isPortrait(configuration: Configuration?): Boolean =
        configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isVirtualNavigation(context: Context): Boolean = COUINavigationBarUtil.isNavigationBarShow(context)

    /** The greatest panel height: the screen height less the status bar. */
    @JvmStatic
    fun getPanelMaxHeight(context: Context, configuration: Configuration?): Int {
        val metrics = context.resources.displayMetrics
        return metrics.heightPixels - getStatusBarHeight(context)
    }
}
