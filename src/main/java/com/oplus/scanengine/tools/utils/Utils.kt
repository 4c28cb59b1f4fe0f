/*
 * Groups small helpers for package queries, URL scheme normalisation and bitmap release. The
 * package-query helpers and recycleBitmap catch their own failures and return a fallback value
 * instead of throwing.
 */
@file:JvmName("UtilsKt")

package com.oplus.scanengine.tools.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.Log

object Utils {

    private const val HTTPS = "https"
    private const val HTTP = "http"

    /**
     * A null context makes StringBuilder append the text null, which gives
     * null.AccessibilityProvider.
     */
    fun getAccessibilityName(context: Context?): String {
        val sb = StringBuilder()
        sb.append(context?.packageName)
        sb.append(".")
        sb.append("AccessibilityProvider")

        return sb.toString()
    }

    /**
     * Returns 0 when the package is not found or has no metadata bundle, because the resulting
     * exception is caught. A missing key also reads as 0.
     */
    fun getIntMetaData(context: Context, pkg: String, key: String): Int {
        try {
            val appInfo = context.packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
            return appInfo.metaData.getInt(key)
        } catch (e: Exception) {
            LogUtils.e("Util", "get metadata failed:$e")
        }
        return 0
    }

    fun getMetaData(context: Context, pkg: String, key: String): Boolean {
        try {
            val appInfo = context.packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
            return appInfo.metaData.getBoolean(key)
        } catch (e: Exception) {
            LogUtils.e("Util", "get metadata failed:$e")
        }
        return false
    }

    /**
     * A null name fails at the !! operator and, like an unknown package, is caught and reported as
     * not installed.
     */
    fun isAppInstalled(context: Context, pn: String?): Boolean {
        var res = true
        try {
            val packageInfo = context.packageManager.getPackageInfo(pn!!, 0)
            if (packageInfo == null) {
                res = false
            }
        } catch (e: Exception) {
            res = false
        }

        return res
    }

    fun normalizeUrl(urlString: String): String? {
        var url = urlString
        if (url.startsWith(HTTP + "://") || url.startsWith(HTTPS + "://")) {
            // Do nothing, url is perfect
        } else if (url.startsWith("HTTP://")) {
            url = HTTP + url.substring(4)
        } else if (url.startsWith("HTTPS://")) {
            url = HTTPS + url.substring(5)
        } else {
            // When no scheme is detected, default to http://
            url = HTTP + "://" + url
        }
        return url
    }

}

/**
 * Skips null or already-recycled bitmaps, and logs any failure from recycle() instead of
 * rethrowing it.
 */
fun recycleBitmap(bitmap: Bitmap?) {
    runCatching {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }.onFailure {
        Log.d("scanEngine", "recycle bitmap error:$it")
    }
}
