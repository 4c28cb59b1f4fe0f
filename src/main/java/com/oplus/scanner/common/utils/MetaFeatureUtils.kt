/*
 * Reads one Boolean meta-data entry from the manifest of any named installed package, and logs the
 * outcome in debuggable builds. canOpenPermissionSettings performs the same read.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * Reads boolean meta-data flags declared in application manifests.
 */
class MetaFeatureUtils : AppFeatureProviderUtils() {
    companion object {
        private const val TAG = "FeatureOption"

        private var metaLogEnabled: Boolean = true
        private var metaCheckEnabled: Boolean = true

        private var enabled = false

        fun isEnabled(): Boolean = enabled

        fun readMetaBoolean(context: Context, packageName: String, metaDataName: String): Boolean {
            var hasMeta = false
            try {
                val info: ApplicationInfo =
                    context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                // Missing meta-data or a missing key yields false, because Bundle.getBoolean
                // defaults to false.
                hasMeta = info.metaData?.getBoolean(metaDataName) ?: false
            } catch (e: PackageManager.NameNotFoundException) {
                // An unknown package is logged and reported as false. Other exceptions reach the
                // caller.
                LogUtils2.logError(TAG, e.message)
            }
            if (LogUtils2.isDebuggable()) {
                LogUtils2.logDebug(TAG, "packageName = $packageName, metaDataName = $metaDataName, hasMeta = $hasMeta")
            }
            return hasMeta
        }

        /** Whether [packageName] declares the [metaDataName] entry that opens its settings page. */
        fun canOpenPermissionSettings(context: Context, packageName: String, metaDataName: String): Boolean =
            readMetaBoolean(context, packageName, metaDataName)

    }


}
