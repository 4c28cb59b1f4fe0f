package com.oplus.scanengine.router.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.oplus.scanengine.common.utils.LogUtils

object AppConfig {
    private const val HTTPS = "https"
    private const val HTTP = "http"

    fun getAccessibilityName(context: Context?): String {
        val name = "${context?.packageName}.AccessibilityProvider"
        return name
    }

    /**
     * Returns 0 on any failure, including a missing package or metadata bundle. That result is
     * indistinguishable from a stored 0.
     */
    fun getIntMetaData(
        context: Context,
        pkg: String,
        key: String
    ): Int {
        try {
            val ai = context.packageManager.getApplicationInfo(
                pkg,
                PackageManager.GET_META_DATA
            )
            val value = ai.metaData.getInt(key)
            return value
        } catch (ex: Exception) {
            LogUtils.e("Util", "get metadata failed:$ex")
            return 0
        }
    }

    /**
     * Returns false on any failure, so a missing package reads the same as a disabled flag.
     */
    fun getMetaData(
        context: Context,
        pkg: String,
        key: String
    ): Boolean {
        try {
            val ai = context.packageManager.getApplicationInfo(
                pkg,
                PackageManager.GET_META_DATA
            )
            val value = ai.metaData.getBoolean(key)
            return value
        } catch (ex: Exception) {
            LogUtils.e("Util", "get metadata failed:$ex")
            return false
        }
    }

    /**
     * A null packageName throws at the !! and is caught, yielding false.
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        val systemFeatureMap: Boolean = false
        return try {
            val packageInfo: PackageInfo? =
                context.packageManager.getPackageInfo(packageName!!, 0)
            packageInfo != null
        } catch (ex: Exception) {
            systemFeatureMap
        }
    }

    fun normalizeUrl(urlString: String): String {
        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            return when {
                urlString.startsWith("HTTP://") -> HTTP + urlString.substring(4)
                urlString.startsWith("HTTPS://") -> HTTPS + urlString.substring(5)
                else -> "http://$urlString"
            }
        } else return urlString
    }

}
