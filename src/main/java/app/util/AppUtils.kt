/*
 * Looks up installed packages through PackageManager and checks whether an app's version code is
 * above a minimum. Both checks go through getPackageInfo2, which yields null for an empty name or
 * an unknown package.
 */
package app.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.core.content.pm.PackageInfoCompat
import com.oplus.scanner.common.utils.LogUtils2

object AppUtils {
    @JvmStatic
    fun isPackageInstalled(context: Context, pkgName: String): Boolean {
        return getPackageInfo2(context, pkgName) != null
    }

    @JvmStatic
    fun getPackageInfo2(context: Context, pkgName: String): PackageInfo? {
        // Empty or null-like names skip the PackageManager call entirely.
        if (TextUtils.isEmpty(pkgName)) {
            return null
        }
        try {
            val packageManager = context.getPackageManager()
            // MATCH_ALL widens the lookup beyond the default filtering of package states.
            return packageManager.getPackageInfo(
                pkgName,
                PackageManager.PackageInfoFlags.of(PackageManager.MATCH_ALL.toLong())
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // Only NameNotFoundException is caught; it is logged, then the method falls through to
            // return null.
            LogUtils2.logErrorWithCause("AppUtils", "Get package [$pkgName] failed.", e)
        }

        return null
    }

    @JvmStatic
    fun isVersionSupported(context: Context, minVersionCode: Long, packageName: String): Boolean {
        // A negative minimum fails at once, without looking the package up.
        if (minVersionCode < 0) {
            return false
        }

        val packageInfo = getPackageInfo2(context, packageName)
        if (packageInfo == null) {
            LogUtils2.logDebug("AppUtils", "pls check the app [$packageName] is installed")
            return false
        }

        val appVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        // The version must be strictly greater: with a minimum of 100, version 100 fails and 101
        // passes.
        if (appVersionCode <= minVersionCode) {
            LogUtils2.logDebug(
                "AppUtils",
                "[$packageName] version: $appVersionCode not support"
            )
            return false
        }

        return true
    }
}
