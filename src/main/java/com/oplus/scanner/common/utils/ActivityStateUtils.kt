package com.oplus.scanner.common.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.Surface

/**
 * Activity and window state checks.
 */
object ActivityStateUtils {

    /** An activity that is neither finishing nor destroyed. */
    @JvmStatic
    fun isActivityStateValid(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isInMultiWindow(context: Context?): Boolean = (context as? Activity)?.isInMultiWindowMode == true

    @JvmStatic
    fun isTabletDevice(): Boolean = ScreenUtils.isTablet()

    @JvmStatic
    fun getNavigationBarHeight(context: Context?): Int = ScreenUtils.getNavigationBarHeight(context)

    @JvmStatic
    fun hasNavigationBar(context: Context?): Boolean = getNavigationBarHeight(context) > 0

    /** Surface.ROTATION_* to degrees. */
    @JvmStatic
    fun rotationToDegree(rotation: Int): Int = when (rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }
}
