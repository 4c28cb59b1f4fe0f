/*
 * Sends QR scan results, privacy withdrawal, app install outcomes and bridge entries through
 * EventTracker.logOtherEvent, building each parameter map only from the call's arguments, with no
 * state kept between calls. Unlike the other trackers that tag the source package, logScanResult
 * takes it as an argument instead of reading PkgUtils.referrer.
 */
package com.oplus.scanner.other.di.impl

import android.util.ArrayMap
import app.main2.EventTracker
import app.scanner2.ScanEventLogger
import com.oplus.scanner.common.utils.PkgUtils

class QrScanTrackerImpl : ScanEventLogger {

    /** 二维码扫描结果 */
    override fun logScanResult(
        pkgName: String,
        isSuccess: Boolean,
        error: String,
        toPkg: String,
        type: String,
        from: Int,
    ) {
        EventTracker.logOtherEvent(
            "qr_scan_result",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", pkgName)
                put("is_success", "$isSuccess")
                put("message", error)
                put("to_package", toPkg)
                put("from", "$from")
            }
        )
    }

    /** 隐私同意撤回 */
    override fun logPageView(operation: String) {
        EventTracker.logOtherEvent(
            "privacy_agree_withdraw",
            ArrayMap<String, String>().apply {
                put("operation", operation)
            }
        )
    }

    /** 安装应用埋点 */
    override fun logClick(operation: String, downLoadPkg: String) {
        // Collapses the install outcome string into a code: both listed market-jump strings give
        // 0, the install success string gives 1, and any other string gives -1.
        val operationCode = when (operation) {
            "tryJumpMarket outside or back" -> 0
            "tryJumpMarket click cancel" -> 0
            "success to install" -> 1
            else -> -1
        }
        // A code of -1 means no event is sent, so unrecognized operation strings produce nothing.
        if (operationCode != -1) {
            EventTracker.logOtherEvent(
                "new_scan_code_install_app",
                ArrayMap<String, String>().apply {
                    put("operation", operationCode.toString())
                    put("package", downLoadPkg)
                }
            )
        }
    }

    /** 入口埋点 */
    override fun logEvent(feature: String, sourcePkgName: String) {
        EventTracker.logOtherEvent(
            "enter_scanner_from_bridge",
            ArrayMap<String, String>().apply {
                // The raw package name passes through PkgUtils.normalizePkg before it is sent.
                put("source_pkg_name", PkgUtils.normalizePkg(sourcePkgName))
                put("feature", feature)
            }
        )
    }
}
