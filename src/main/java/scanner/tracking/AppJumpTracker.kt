/*
 * Accepts ScanEventLogger callbacks for page views, clicks, feature events and scan results, and
 * discards them, since each override has an empty body and returns at once.
 */
package scanner.tracking

import app.scanner2.ScanEventLogger

class AppJumpTracker: ScanEventLogger {
    override fun logPageView(operation : String) {
    }

    override fun logClick(operation: String, downLoadPkg: String) {
    }

    override fun logEvent(
        feature: String,
        sourcePkgName: String
    ) {
    }

    override fun logScanResult(
        pkgName: String,
        success: Boolean,
        error: String,
        toPkg: String,
        type: String,
        extra: Int
    ) {
    }
}
