// Stand-in for the UI kit's COUIResponsiveUtils: the window size classes by width in dp.
package com.garberex.appcompat.grid

object COUIResponsiveUtils {
    @JvmStatic
    fun isSmallScreenDp(widthDp: Int): Boolean = widthDp < 600
}
