package com.oplus.scanner.common.utils

import android.content.Context

/**
 * The click guard under the name that the document screens call; see [ClickGuard].
 */
object ClickUtils {

    @JvmStatic
    fun isFastClick(): Boolean = ClickGuard.isRapidClick()

    @JvmStatic
    fun isFastDoubleClick(): Boolean = ClickGuard.isRapidClick()

    /** True for a click within intervalMs of the last accepted one. */
    @JvmStatic
    fun isFastClick(intervalMs: Long): Boolean = ClickGuard.isRapidClickWithin(intervalMs)

    @JvmStatic
    fun isFastDoubleClick(intervalMs: Long): Boolean = ClickGuard.isRapidClickWithin(intervalMs)

    /** The status bar height, read here by the older tree's immersion pages. */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = ScreenUtils.getStatusBarHeight(context)
}
