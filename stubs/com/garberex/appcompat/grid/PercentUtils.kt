// Stand-in for the UI kit's PercentUtils: the responsive grid. A window is split into 4, 8 or 12 columns by its
// width class (COUIResponsiveUtils' small, medium below 840dp, large); content spanning n columns gets n of them.
package com.garberex.appcompat.grid

import android.content.Context

object PercentUtils {
    private val COLUMNS = intArrayOf(4, 8, 12)

    /** 0 small, 1 medium, 2 large, by the window's width in dp. */
    @JvmStatic
    fun getGridType(context: Context): Int {
        val widthDp = context.resources.configuration.screenWidthDp
        return when {
            COUIResponsiveUtils.isSmallScreenDp(widthDp) -> 0
            widthDp < 840 -> 1
            else -> 2
        }
    }

    /** The width in px of [gridNumber] columns of a [frameWidth] px window of [gridType]. */
    @JvmStatic
    fun calculateWidth(frameWidth: Int, gridNumber: Int, gridType: Int, specialFlag: Int, context: Context): Float {
        val columns = COLUMNS[gridType.coerceIn(0, COLUMNS.size - 1)]
        return frameWidth.toFloat() * gridNumber.coerceAtMost(columns) / columns
    }
}
