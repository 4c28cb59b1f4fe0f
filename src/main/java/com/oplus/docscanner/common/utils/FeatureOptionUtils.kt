/*
 * Reads a boolean meta-data value from an installed package's manifest. It returns false when the
 * package or the key is absent, and it logs the package, key and result when debug logging is on.
 */
package com.oplus.docscanner.common.utils

import android.content.Context
import android.content.pm.PackageManager
import app.log.DocScannerLog
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

class FeatureOptionUtils : AppFeatureProviderUtils() {
    companion object {
        private const val TAG: String = "FeatureOption"
        private var featureFlagA: Boolean = true
        private var featureFlagB: Boolean = true

        /**
         * Returns false when the package is not found, has no meta-data bundle, or lacks the key.
         * Only NameNotFoundException is caught, so other package manager failures reach the
         * caller.
         */
        fun hasMetaData(context: Context, packageName: String, metaDataName: String): Boolean {
            val resultHasMeta: Boolean = try {
                val appInfo = context.packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                appInfo.metaData?.getBoolean(metaDataName) ?: false
            } catch (packageEx: PackageManager.NameNotFoundException) {
                DocScannerLog.error(TAG, packageEx.message)
                false
            }
            if (DocScannerLog.isDebuggable()) {
                DocScannerLog.debug(
                    TAG, "packageName = $packageName, metaDataName = $metaDataName, hasMeta = $resultHasMeta"
                )
            }
            return resultHasMeta
        }
    }
}
