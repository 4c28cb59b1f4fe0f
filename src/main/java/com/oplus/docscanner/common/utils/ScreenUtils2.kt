/*
 * Gives screen sizes, navigation bar height, grid column count and a window-size class for layout
 * decisions. Widths in dp are sorted into SMALL below 600, MEDIUM below 840 and LARGE otherwise,
 * either from a given width or from the configuration's smallest screen width. The navigation bar
 * height is looked up once from the platform dimen and cached for the life of the process.
 */
package com.oplus.docscanner.common.utils

import android.annotation.SuppressLint
import android.content.Context
import app.log.DocScannerLog
import com.garberex.responsiveui.config.UIConfig
import com.oplus.content.OplusFeatureConfigManager

object ScreenUtils2 {
    /**
     * Stays null until a lookup succeeds, so if the dimen is missing each later call tries again.
     */
    private var cachedNavigationBarHeight: Int? = null

    @JvmStatic
    @SuppressLint("InternalInsetResource")
    fun getNavigationBarHeight(context: Context?): Int {
        cachedNavigationBarHeight?.let { return it }

        // A null context returns 0 and caches nothing.
        val resources = context?.resources ?: return 0
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId != 0) {
            cachedNavigationBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return cachedNavigationBarHeight ?: 0
    }

    @JvmStatic
    fun getScreenHeight(context: Context?): Int {
        return context?.resources?.displayMetrics?.heightPixels ?: 0
    }

    @JvmStatic
    fun getLayoutColumns(context: Context): Int {
        return context.resources.getInteger(ResIds.IntegerResIds.layout_columns)
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int {
        return context?.resources?.displayMetrics?.widthPixels ?: 0
    }

    @JvmStatic
    fun getWindowTypeForWidth(widthDp: Int): UIConfig.WindowType {
        return when {
            // For example, 700 dp is MEDIUM and 840 dp is LARGE.
            widthDp < 600 -> UIConfig.WindowType.SMALL
            widthDp < 840 -> UIConfig.WindowType.MEDIUM
            else -> UIConfig.WindowType.LARGE
        }
    }

    @JvmStatic
    fun getWindowType(context: Context): UIConfig.WindowType {
        // The smallest width does not depend on orientation, so rotating the device does not
        // change the result.
        val smallestScreenWidthDp = context.resources.configuration.smallestScreenWidthDp
        DocScannerLog.debug("ScreenUtils", "getWindowType smallestScreenWidthDp $smallestScreenWidthDp")
        return when {
            smallestScreenWidthDp < 600 -> UIConfig.WindowType.SMALL
            smallestScreenWidthDp < 840 -> UIConfig.WindowType.MEDIUM
            else -> UIConfig.WindowType.LARGE
        }
    }

    @JvmStatic
    fun isLargeScreenWidth(widthDp: Int): Boolean {
        val status = getWindowTypeForWidth(widthDp)
        DocScannerLog.debug("ScreenUtils", "isLargeScreen status: $status widthDp $widthDp")
        // True for any width of 600 dp or more, so medium windows count as large here.
        return UIConfig.WindowType.LARGE == status || UIConfig.WindowType.MEDIUM == status
    }

    @JvmStatic
    fun isSmallWindow(context: Context): Boolean {
        val status = getWindowType(context)
        DocScannerLog.debug("ScreenUtils", "status: $status")
        return UIConfig.WindowType.SMALL == status
    }

    @JvmStatic
    fun isTabletDevice(): Boolean {
        // Any exception from the feature lookup is logged and treated as not a tablet.
        return try {
            val filter =
                OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet")
            filter
        } catch (e: Exception) {
            DocScannerLog.debug("ScreenUtils", "getIsTabletDevices error: ${e.message}")
            false
        }
    }
}
