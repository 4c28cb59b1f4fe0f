package com.oplus.scanner.common.utils

/**
 * The click guard under the name that the document screens call; see [ClickGuard].
 */
object ClickUtils {

    @JvmStatic
    fun isFastClick(): Boolean = ClickGuard.isRapidClick()

    @JvmStatic
    fun isFastDoubleClick(): Boolean = ClickGuard.isRapidClick()
}
