package com.oplus.docscanner.common.utils

import android.content.Context
import android.provider.Settings
import android.util.TypedValue
import com.oplus.scanner.common.utils.ScreenUtils

/**
 * Sizes of the document screens: dp conversion, the system bars and the large-screen layout.
 */
object DimensionUtils {
    /** Settings.Secure "navigation_mode": 0 three buttons, 1 two buttons, 2 gestures (no bar). */
    private const val NAVIGATION_MODE_GESTURE = 2

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun getNavigationBarHeight(context: Context?): Int = ScreenUtils2.getNavigationBarHeight(context)

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int = ScreenUtils.getStatusBarHeight(context)

    /** A window at least 600 dp on its smallest side, the medium and large layouts. */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean =
        ScreenUtils2.isLargeScreenWidth(context.resources.configuration.smallestScreenWidthDp)

    /** Whether the system shows a button navigation bar rather than gesture navigation. */
    @JvmStatic
    fun isNavigationBarShown(context: Context): Boolean =
        Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0) != NAVIGATION_MODE_GESTURE

    @JvmStatic
    fun isNavigationBarEnabled(context: Context): Boolean = isNavigationBarShown(context)
}
