package com.oplus.docscanner.common.utils

import android.content.Context
import android.provider.Settings
import android.util.TypedValue

/**
 * Sizes of the screen and its system bars, and dp to pixel conversion, for the document screens.
 */
object DimensionUtils {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dp2px(context, dp)

    @JvmStatic
    fun getNavigationBarHeight(context: Context?): Int = ScreenUtils2.getNavigationBarHeight(context)

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val resources = context?.resources ?: return 0
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id != 0) resources.getDimensionPixelSize(id) else 0
    }

    /** A window at least 600dp wide on its shorter side. */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /** True when the three-key navigation bar is used rather than gestures. */
    @JvmStatic
    fun isNavigationBarEnabled(context: Context): Boolean =
        Settings.Secure.getInt(context.contentResolver, "hide_navigationbar_enable", 0) == 0

    @JvmStatic
    fun isNavigationBarShown(context: Context): Boolean =
        isNavigationBarEnabled(context) && getNavigationBarHeight(context) > 0
}
