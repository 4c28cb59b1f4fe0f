/*
 * Collects package facts for the scanner: the version of one fixed package, whether given packages
 * are installed, boolean flags from this app's manifest meta-data, and the referrer of a launching
 * activity. A referrer string is stored in this singleton and read back through several accessor
 * aliases, while getLaunchSource reads it fresh from the activity instead. The three flag checks
 * remember a successful read in process-wide fields, so the manifest is read at most once per flag
 * after a success.
 */
package com.oplus.scanner.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object PkgUtils {

    private const val TAG = "PkgUtils"

    /**
     * Each cache stays null until its flag is read without error and then keeps that value; no
     * code here clears them, so a failed read is simply retried on the next call.
     */
    private var exportCache: Boolean? = null
    private var lightCache: Boolean? = null
    private var highLightCache: Boolean? = null

    /**
     * Starts empty; setReferrerName, setReferrer and updateSourcePackage all write this one field,
     * so the last call of any of them wins.
     */
    private var referrerName = ""

    fun setReferrerName(name: String) {
        this.referrerName = name
    }

    fun getReferrerName(): String {
        return referrerName
    }

    // The property form that the trackers read.
    @get:JvmName("referrerValue")
    val referrer: String
        get() = referrerName

    // The names other callers use for the referrer above.
    fun getReferrer(): String = getReferrerName()

    fun setReferrer(name: String) = setReferrerName(name)

    fun updateSourcePackage(name: String) = setReferrerName(name)

    /** The package that started [activity], as the launch source the trackers report. */
    fun getLaunchSource(activity: Activity): String = getActivityReferrer(activity)

    @JvmStatic
    fun getAppVersionCode(context: Context): String {
        // Any failure, including the package not being installed, is logged and reported as "0"
        // instead of being thrown.
        return try {
            context.packageManager.getPackageInfo("com.coloros.ocrscanner", 0).versionCode.toString()
        } catch (t: Throwable) {
            AppLog.logError(TAG, "getAPPVersion e = ${t.message}")
            "0"
        }
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String {
        return try {
            // A null versionName becomes an empty string, while a failed lookup gives "unknown",
            // so the two cases stay distinguishable.
            context.packageManager.getPackageInfo("com.coloros.ocrscanner", 0).versionName.orEmpty()
        } catch (t: Throwable) {
            "unknown"
        }
    }

    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String): Boolean {
        // A null context counts as not installed; only NameNotFoundException is caught here.
        val packageManager = context?.packageManager ?: return false
        return try {
            packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** 去掉包名中前面的各段，剩余的点替换为下划线 */
    @JvmStatic
    fun normalizePkg(pkgName: String): String {
        if (!pkgName.contains(".")) {
            return pkgName
        }
        // The regex removes every word followed by a dot, so "com.android.chrome" becomes
        // "chrome"; a name with no dot returned unchanged above.
        return pkgName.replace(Regex("\\w+\\."), "").replace(".", "_")
    }

    /**
     * 当前pkg是否为导出版本
     * 读取 meta-data is_export，默认false
     */
    @JvmStatic
    fun isExport(context: Context): Boolean {
        exportCache?.let { return it }
        return try {
            // When the manifest declares no meta-data, metaData is null and getBoolean throws; the
            // catch turns that into false without caching it.
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            applicationInfo.metaData.getBoolean("is_export", false).also {
                exportCache = it
            }
        } catch (e: Exception) {
            AppLog.logError(TAG, "get pkg isExport error = $e")
            false
        }
    }

    /**
     * 当前pkg是否为高亮版本
     * 读取 meta-data is_high_light，默认false
     */
    @JvmStatic
    fun isHighLight(context: Context): Boolean {
        highLightCache?.let { return it }
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            applicationInfo.metaData.getBoolean("is_high_light", false).also {
                highLightCache = it
            }
        } catch (e: Exception) {
            AppLog.logError(TAG, "get pkg isLight error = $e")
            false
        }
    }

    /**
     * 当前pkg是否为light版本
     * 读取 meta-data is_light，默认false
     */
    @JvmStatic
    fun isLight(context: Context): Boolean {
        lightCache?.let { return it }
        return try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            applicationInfo.metaData.getBoolean("is_light", false).also {
                lightCache = it
            }
        } catch (e: Exception) {
            AppLog.logError(TAG, "get pkg isLight error = $e")
            false
        }
    }

    /** 是否安装了翻译 */
    @JvmStatic
    fun isTranslateInstalled(context: Context): Boolean {
        // Either of the two translate package names is enough for true.
        return isPackageInstalled(context, "com.oplus.translate") ||
            isPackageInstalled(context, "com.coloros.translate")
    }

    /**
     * 获取Activity的referrer
     */
    @SuppressLint("DiscouragedPrivateApi")
    @JvmStatic
    fun getActivityReferrer(activity: Activity, isAppType: Boolean = true): String {
        try {
            val activityClass: Class<*> = Class.forName("android.app.Activity")
            // Reads Activity's private mReferrer field by reflection, since it is accessed here
            // without a public getter.
            val mReferrer = activityClass.getDeclaredField("mReferrer")
            mReferrer.isAccessible = true
            val referrer = mReferrer.get(activity)
            // A null or non-String value gives "No_referrer"; with isAppType true the name is
            // shortened by normalizePkg, e.g. "com.example.app" becomes "app", otherwise it is
            // returned as read.
            return if (referrer is String) {
                if (isAppType) {
                    normalizePkg(referrer)
                } else {
                    referrer
                }
            } else {
                "No_referrer"
            }
        } catch (e: ClassNotFoundException) {
            return "No_referrer"
        } catch (e: NoSuchFieldException) {
            return "No_referrer"
        } catch (e: IllegalAccessException) {
            return "No_referrer"
        }
    }
}
