/*
 * Small app helpers: meta-data lookups in another package's manifest, an installed-package check
 * and URL scheme normalization. Top-level extensions recycle a bitmap and find the first activity
 * that would open a URI. The JvmName annotation exposes the top-level functions to Java as static
 * methods of AppConfigKt.
 */
@file:JvmName("AppConfigKt")

package com.oplus.scanengine.router.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.oplus.scanengine.common.utils.LogUtils

object AppConfig {
    private const val HTTPS = "https"
    private const val HTTP = "http"

    fun getAccessibilityName(context: Context?): String {
        return "${context?.packageName}.AccessibilityProvider"
    }

    fun getIntMetaData(
        context: Context,
        pkg: String,
        key: String
    ): Int {
        // Returns 0 both for a missing key and for any failure, such as an uninstalled package or
        // a manifest with no meta-data bundle, so 0 cannot be told apart from a stored zero.
        try {
            val ai = context.packageManager.getApplicationInfo(
                pkg,
                PackageManager.GET_META_DATA
            )
            return ai.metaData.getInt(key)
        } catch (ex: Exception) {
            LogUtils.e("Util", "get metadata failed:$ex")
            return 0
        }
    }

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
            return ai.metaData.getBoolean(key)
        } catch (ex: Exception) {
            LogUtils.e("Util", "get metadata failed:$ex")
            return false
        }
    }

    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        val systemFeatureMap: Boolean = false
        // A null name throws from the !!. Like an unknown package, that exception is caught and
        // reported as not installed.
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

fun Bitmap?.recycleBitmap() {
    // A null or already recycled bitmap is skipped, and any exception from recycle is logged
    // instead of thrown.
    runCatching {
        this?.takeIf {
            !it.isRecycled
        }?.run {
            recycle()
        }
    }.onFailure {
        Log.d("scanEngine", "recycle bitmap error:$it")
    }
}

fun PackageManager.resolvePackageNameForUri(uri: Uri): String {
    val viewIntent = Intent(Intent.ACTION_VIEW).apply {
        data = uri
    }
    // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT. The package of
    // the first entry is returned, or an empty string when nothing handles the URI.
    val resolveInfoList =
        queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY)
    if (resolveInfoList.isNotEmpty()) {
        val browserName = resolveInfoList[0].activityInfo.packageName
        return browserName
    }
    return ""
}

@JvmName("resolvePackageName")
fun resolvePackageNameForUri(packageManager: PackageManager, uri: Uri): String =
    packageManager.resolvePackageNameForUri(uri)
