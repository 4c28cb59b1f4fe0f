/*
 * Stateless helpers for package lookups, value clamping and URL scheme repair. Each PackageManager
 * lookup catches every exception and returns a fallback (false or 0) instead of throwing.
 */
package com.oplus.scanengine.common.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object Utils {

    private const val HTTP = "http"
    private const val HTTPS = "https"

    fun isAppInstalled(context: Context, uri: String?): Boolean {
        var installed = false
        try {
            val packageManager = context.packageManager
            // A null uri throws here through !!, and an unknown package throws
            // NameNotFoundException; the catch turns both into false.
            val packageInfo = packageManager.getPackageInfo(uri!!, 0)
            if (packageInfo != null) {
                installed = true
            }
        } catch (e: Exception) {
            installed = false
        }
        return installed
    }

    /**
     * The max test runs before the min test, so if min exceeds max, any value above max returns
     * max, e.g. clampFloat(5f, 10f, 2f) gives 2f.
     */
    fun clampFloat(value: Float, min: Float, max: Float): Float {
        return when {
            value > max -> {
                max
            }
            value < min -> {
                min
            }
            else -> {
                value
            }
        }
    }

    fun clampInt(value: Int, min: Int, max: Int): Int {
        return when {
            value > max -> {
                max
            }
            value < min -> {
                min
            }
            else -> {
                value
            }
        }
    }

    fun getMetaData(context: Context, pkg: String, key: String): Boolean {
        return try {
            val packageManager: PackageManager = context.packageManager
            val app: ApplicationInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
            // If the package declares no meta-data, metaData is null and this throws, so the catch
            // returns false; an absent key also reads as false.
            app.metaData.getBoolean(key)
        } catch (e: Exception) {
            LogUtils.e("Util", "get metadata failed:$e")
            false
        }
    }

    fun getIntMetaData(context: Context, pkg: String, key: String): Int {
        return try {
            val packageManager: PackageManager = context.packageManager
            val app: ApplicationInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
            // An absent key reads as 0, the same as the failure value, so callers cannot tell a
            // missing key from a zero.
            app.metaData.getInt(key)
        } catch (e: Exception) {
            LogUtils.e("Util", "get metadata failed:$e")
            0
        }
    }

    fun getAccessibilityName(context: Context?): String {
        // With a null context the safe call yields null, and the string plus gives
        // "null.AccessibilityProvider".
        return context?.packageName + ".AccessibilityProvider"
    }

    fun normalizeUrl(urlString: String): String {
        if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
            return urlString
        }
        return when {
            urlString.startsWith("HTTP://") -> {
                HTTP + urlString.substring(4)
            }
            urlString.startsWith("HTTPS://") -> {
                HTTPS + urlString.substring(5)
            }
            else -> {
                String.format("%s://%s", HTTP, urlString)
            } // 默认设置为HTTP
        }
    }


}
