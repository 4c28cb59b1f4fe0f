/*
 * Checks connectivity through ConnectivityManager and builds callbacks for network changes.
 * isNetworkReady needs the active network to be connected according to the NetworkInfo API and to
 * carry the validated capability. Each failed check is logged. The callbacks send both
 * availability and loss to one lambda, so the lambda has to query state itself to learn which
 * happened.
 */
package com.oplus.docscanner.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import app.log.DocScannerLog

object NetworkUtils {
    private const val TAG: String = "NetworkUtil"

    @JvmStatic
    fun createNetworkCallback(callBack: () -> Unit): ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            // Calls super first, then the lambda, on whatever thread ConnectivityManager delivers
            // callbacks.
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                callBack.invoke()
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                callBack.invoke()
            }
        }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        // Uses the application context; a null context skips the lookup and ends with false.
        val applicationContext: Context? = context?.applicationContext
        if (applicationContext != null) {
            val connectivityManager: ConnectivityManager =
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                DocScannerLog.info(TAG, "isNetworkConnected, network is connected!")
                return true
            }
        }
        DocScannerLog.info(TAG, "isNetworkConnected, network is not connected!")
        return false
    }

    @JvmStatic
    fun isNetworkReady(context: Context?): Boolean {
        // The connected check runs first, and because && short-circuits, validation is only
        // queried when it passes.
        return isNetworkConnected(context) && isWifiValid(context)
    }

    /**
     * Returns whether the active network, of any transport, reports NET_CAPABILITY_VALIDATED. A
     * null context, no active network or missing capabilities yields null, which becomes false.
     */
    private fun isWifiValid(context: Context?): Boolean {
        val applicationContext = context?.applicationContext
        val connectivityService =
            applicationContext?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE)
        val cm = connectivityService as? ConnectivityManager
        val isCapabilityValid = cm?.activeNetwork?.let { network ->
            cm.getNetworkCapabilities(network)
        }?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        // Only the null case is logged; a false capability is returned silently.
        return if (isCapabilityValid != null) {
            isCapabilityValid
        } else {
            DocScannerLog.info(TAG, "isWifiValid, wifi is not valid!")
            false
        }
    }
}
