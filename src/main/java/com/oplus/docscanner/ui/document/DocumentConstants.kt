/*
 * Holds app-wide document settings: a content authority built lazily from the package name, and a
 * maxSize that starts at 99.
 */
package com.oplus.docscanner.ui.document

import appcontext.AppContextHolder
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.PackageUtils

object DocumentConstants {

    val documentScanAuthorities: String by lazy {
        AppContextHolder.getAppContext().packageName + ".hq_doc_scanner"
    }

    private var maxSize = 99

    fun getMaxSize(): Int {
        return maxSize
    }

    @JvmStatic
    fun isDefaultMaxSize(): Boolean {
        return maxSize == 99
    }

    @JvmStatic
    fun updateMaxSize(fromTrial: Boolean) {
        // Trial callers always get 99; otherwise the value is 99 when PackageUtils.isExport is
        // true and 12 when it is false.
        maxSize = if (!fromTrial) {
            if (PackageUtils.isExport(AppContextHolder.getAppContext())) 99 else 12
        } else {
            99
        }
        DocScannerLog.info("DocumentConstants", "updateMaxSize $fromTrial $maxSize")
    }

}
