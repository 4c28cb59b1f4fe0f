package com.oplus.scanner.common.utils

/**
 * The app's logger under the name that most modules call; it writes through [LogUtils2].
 */
object AppLog {

    @JvmStatic
    fun logDebug(tag: String, msg: String?) = LogUtils2.logDebug(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: String?) = LogUtils2.logDebug(tag, msg)

    @JvmStatic
    fun logInfo(tag: String, msg: String?) = LogUtils2.logInfo(tag, msg)

    @JvmStatic
    fun logWarn(tag: String, msg: String?) = LogUtils2.logWarn(tag, msg)

    @JvmStatic
    fun logError(tag: String, msg: String?) = LogUtils2.logError(tag, msg)

    @JvmStatic
    fun logErrorWithCause(tag: String, msg: String?, e: Throwable?) = LogUtils2.logErrorWithCause(tag, msg, e)
}
