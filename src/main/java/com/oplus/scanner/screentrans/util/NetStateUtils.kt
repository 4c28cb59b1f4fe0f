package com.oplus.scanner.screentrans.util

import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.screentrans.ui.AppContextHolder

/**
 * Network state as screen translation reads it, from the application context.
 */
object NetStateUtils {
    @JvmStatic
    fun isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())
}
