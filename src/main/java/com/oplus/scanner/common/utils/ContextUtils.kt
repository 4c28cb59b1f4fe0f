package com.oplus.scanner.common.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Context checks that the document and screen-translation screens make before a cloud call.
 */
object ContextUtils {

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = NetworkUtils.isNetworkConnected(context)

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = NetworkUtils.isNetworkConnected(context)

    @JvmStatic
    fun isAvailable(context: Context?): Boolean = NetworkUtils.isNetworkConnected(context)

    @JvmStatic
    fun isRestricted(context: Context?): Boolean = context?.isRestricted == true

    /** The active network's ConnectivityManager type, or -1 with none. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context?): Int {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return -1
        val info = manager.activeNetworkInfo ?: return -1
        return if (info.isConnected) info.type else -1
    }
}
