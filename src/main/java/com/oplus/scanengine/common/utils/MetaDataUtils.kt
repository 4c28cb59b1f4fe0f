/*
 * Reads meta-data flags from the manifests of two other installed packages to decide which scan
 * features they support. getPackageMetaValue turns each lookup into a string, and both public
 * checks accept only the exact text "true".
 */
package com.oplus.scanengine.common.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object MetaDataUtils {

    private const val TAG = "VersionUtils"

    private const val PACKAGE_NAME_OCR_SCANNER = "com.coloros.ocrscanner"
    private const val PACKAGE_NAME_MOBILE_MOVING = "com.coloros.backuprestore"

    private const val KEY_SUPPORT_SCAN = "super_code_scan"
    private const val MOBILE_MOVING_KEY_SUPPORT_SCAN = "support_super_scan"

    /**
     * A missing package throws and becomes "false". A missing key gives null, which toString()
     * turns into "null". A package with no meta-data bundle throws inside the try and also becomes
     * "false". A boolean true entry becomes "true".
     */
    private fun getPackageMetaValue(context: Context, packageName: String, key: String): String {
        return try {
            val appInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            appInfo.metaData[key].toString()
        } catch (e: Exception) {
            "false"
        }
    }

    fun isOcrScannerSupportScan(context: Context): Boolean {
        val keyValue: String = getPackageMetaValue(context, PACKAGE_NAME_OCR_SCANNER, KEY_SUPPORT_SCAN)
        LogUtils.d(TAG,"isOcrScannerSupportScan: $keyValue")
        return keyValue == "true"
    }

    fun isSupportMobileMoving(context: Context): Boolean {
        val keyValue: String = getPackageMetaValue(context, PACKAGE_NAME_MOBILE_MOVING, MOBILE_MOVING_KEY_SUPPORT_SCAN)
        LogUtils.d(TAG,"isSupportMobileMoving: $keyValue")
        return keyValue == "true"
    }
}
