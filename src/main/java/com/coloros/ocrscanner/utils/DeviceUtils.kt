package com.coloros.ocrscanner.utils

import android.content.Context
import android.view.View
import com.garberex.responsiveui.config.UIConfig
import com.oplus.scanner.common.utils.FoldingUtils
import com.oplus.scanner.common.utils.ScreenUtils

/** Device and display facts for the older tree's screens, read from the main version's helpers. */
object DeviceUtils {

    /** The "qingting" build flag of the older camera; this program reads it from the project name. */
    fun isQingtingDevice(): Boolean = ScreenUtils.isProject22021()

    object DisplayHelper {
        @JvmStatic
        fun isPad(): Boolean = ScreenUtils.isTablet()

        @JvmStatic
        fun isPad(context: Context?): Boolean = ScreenUtils.isTablet()

        @JvmStatic
        fun isSmallScreen(context: Context): Boolean = ScreenUtils.isSmallWindow(context)

        @JvmStatic
        fun isLargeScreen(context: Context): Boolean = ScreenUtils.isLargeScreen(context)

        @JvmStatic
        fun isLargeScreenDevice(context: Context): Boolean = isPad(context) || isFoldScreenDevice(context)

        @JvmStatic
        fun isFoldScreenDevice(context: Context): Boolean = FoldingUtils.isFoldingModeEnabled(context)

        @JvmStatic
        fun isUnfolded(context: Context): Boolean = isFoldScreenDevice(context) && isLargeScreen(context)

        /** A tablet or an unfolded screen, where the camera preview keeps its own size. */
        @JvmStatic
        fun isSpecialDisplay(context: Context): Boolean = isPad(context) || isUnfolded(context)

        @JvmStatic
        fun hasNavigationBar(context: Context): Boolean = ScreenUtils.getNavigationBarHeight(context) > 0

        @JvmStatic
        fun isLayoutRtl(context: Context): Boolean =
            context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

        @JvmStatic
        fun getUIStatus(context: Context): UIConfig.Status = when {
            !isFoldScreenDevice(context) -> UIConfig.Status.UNKNOWN
            isLargeScreen(context) -> UIConfig.Status.UNFOLD
            else -> UIConfig.Status.FOLD
        }
    }
}
