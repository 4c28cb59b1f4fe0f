/*
 * Reports whether an app package is installed by asking PackageManager for its ApplicationInfo,
 * returning false for a null name or a failed lookup.
 */
package com.oplus.ointent.api.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object PackageUtil {
    private const val TAG = "PackageUtil"

    @JvmStatic
    fun isInstalled(context: Context, packageName: String?): Boolean {
        try {
            if (packageName == null) {
                return false
            }
            // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
            // the final return means the lookup succeeded.
            val info: ApplicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
            IntentLog.d(TAG, "isInstalled $info")
        } catch (e: PackageManager.NameNotFoundException) {
            IntentLog.e(TAG, "isInstalled exception ${e.message}")
            return false
        }
        return true
    }
}
