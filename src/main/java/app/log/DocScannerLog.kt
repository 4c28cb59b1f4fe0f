/*
 * Sends every log call to one LogInterface given through setLogInterface. Until one is set, each
 * call is dropped, formatJson returns an empty string and isDebuggable returns false. The
 * @JvmStatic annotations let Java code call these as static methods on DocScannerLog.
 */
package app.log

import com.oplus.docscanner.host.log.LogInterface

object DocScannerLog {

    private var logInterface: LogInterface? = null

    @JvmStatic
    fun debug(tag: String, msg: String?) {
        logInterface?.d(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String?) {
        logInterface?.e(tag, msg)
    }

    @JvmStatic
    fun errorWithCause(tag: String, msg: String, throwable: Throwable) {
        logInterface?.e(tag, msg, throwable)
    }

    @JvmStatic
    fun formatJson(message: String): String {
        return logInterface?.formatJson(message) ?: ""
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        logInterface?.i(tag, msg)
    }

    @JvmStatic
    fun isDebuggable(): Boolean {
        return logInterface?.isDebuggable() ?: false
    }

    @JvmStatic
    fun setLogInterface(logInterfaceImpl: LogInterface) {
        // Replaces any earlier implementation, and no method sets it back to null.
        logInterface = logInterfaceImpl
    }

    @JvmStatic
    fun warn(tag: String, msg: String?) {
        logInterface?.w(tag, msg)
    }

    // Short names that callers use for the same calls.
    @JvmStatic
    fun d(tag: String, msg: String?) = debug(tag, msg)

    /**
     * A further alias that logs at debug level, not a level of its own.
     */
    @JvmStatic
    fun log(tag: String, msg: String?) = debug(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = info(tag, msg)

    @JvmStatic
    fun w(tag: String, msg: String?) = warn(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String?) = error(tag, msg)

    @JvmStatic
    fun errorWithThrowable(tag: String, msg: String, throwable: Throwable) = errorWithCause(tag, msg, throwable)
}
