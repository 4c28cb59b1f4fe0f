/*
 * Reads manifest meta-data and install state through PackageManager. isExport and isLight read
 * flags from this app's own meta-data. Each caches its first successful result in a process-wide
 * field so later calls skip PackageManager. Failures are not cached, so the lookup is retried on
 * the next call.
 */
package com.oplus.docscanner.common.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.log.DocScannerLog

object PackageUtils {
    private var packageTag = ""
    private var exportCache: Boolean? = null
    private var lightCache: Boolean? = null

    fun getPackageTag(): String = packageTag

    @JvmStatic
    fun hasMetaDataBoolean(context: Context, packageName: String, metaDataName: String): Boolean {
        return try {
            val appInfo = context.packageManager
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            appInfo.metaData?.getBoolean(metaDataName) ?: false
        } catch (e: Throwable) {
            DocScannerLog.error("PkgUtils", "hasMetaData error: ${e.message}")
            false
        }
    }

    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String): Boolean {
        // A null context returns false without a lookup. Flags 0 request no extra package data;
        // only existence matters.
        val packageManager = context?.packageManager ?: return false
        return try {
            val packageInfo: PackageInfo? = packageManager.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isExport(context: Context): Boolean {
        // A cached value returns immediately. The field is not synchronized, so concurrent first
        // calls may each query PackageManager.
        exportCache?.let { return it }
        try {
            // If the app has no meta-data bundle, getBoolean is called on null and throws. The
            // catch below then returns false without caching it.
            val isExport = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
                .getBoolean("is_export", false)
            exportCache = isExport
            return isExport
        } catch (e: Exception) {
            DocScannerLog.error("PkgUtils", "get pkg isExport error = $e")
        }
        return false
    }

    @JvmStatic
    fun isLight(context: Context): Boolean {
        // Same caching and failure handling as isExport, for the is_light key.
        lightCache?.let { return it }
        try {
            val isLight = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
                .getBoolean("is_light", false)
            lightCache = isLight
            return isLight
        } catch (e: Exception) {
            DocScannerLog.error("PkgUtils", "get pkg isLight error = $e")
        }
        return false
    }
}
