package com.oplus.docscanner.host.log

/**
 * What the document scanner needs from its host's logger; the host hands an implementation to
 * app.log.DocScannerLog.setLogInterface.
 */
interface LogInterface {
    fun d(tag: String, msg: String?)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String?)
    fun e(tag: String, msg: String?)
    fun e(tag: String, msg: String, throwable: Throwable)
    fun formatJson(message: String): String
    fun isDebuggable(): Boolean
}
