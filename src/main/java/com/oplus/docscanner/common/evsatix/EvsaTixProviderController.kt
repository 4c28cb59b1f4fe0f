/*
 * Looks up one package's label and icon by reading every row of the provider table and matching
 * package_name in code.
 */
package com.oplus.docscanner.common.evsatix

import android.content.Context
import android.database.Cursor
import app.log.DocScannerLog

class EvsaTixProviderController(private val context: Context) {
    /**
     * Returns an info with an empty label and a null icon when the cursor is null or no row
     * matches; if several rows match, the last one wins. A missing column makes
     * getColumnIndexOrThrow throw.
     */
    fun queryAppInfo(packageName: String): EvsaTixInfo {
        DocScannerLog.debug("EvsaTixProviderController", "queryAppInfo -> packageName = $packageName")
        val appInfo = EvsaTixInfo(packageName = packageName)
        val cursor: Cursor? = context.contentResolver.query(EvsaTixIntents.providerUri(), null, null, null)

        cursor?.use {
            val indexPackageName = it.getColumnIndexOrThrow("package_name")
            val indexLabel = it.getColumnIndexOrThrow("label")
            val indexIcon = it.getColumnIndexOrThrow("icon")
            while (it.moveToNext()) {
                val dbPkgName: String? = if (it.isNull(indexPackageName)) null else it.getString(indexPackageName)
                if ((dbPkgName != null) && (dbPkgName == packageName)) {
                    appInfo.label = if (it.isNull(indexLabel)) "" else it.getString(indexLabel)
                    appInfo.icon = if (it.isNull(indexIcon)) null else it.getBlob(indexIcon)
                }
            }
        }

        DocScannerLog.debug("EvsaTixProviderController", "queryAppInfo -> evsaTixInfo = $appInfo")
        return appInfo
    }
}
