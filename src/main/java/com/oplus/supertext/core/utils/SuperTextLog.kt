/*
 * Wraps android.util.Log so every tag gets a "SuperText." prefix and messages below a minimum
 * level are dropped. Each public method funnels into the private log method, and logLongMessage
 * splits text into chunks before logging them at INFO.
 */
package com.oplus.supertext.core.utils

import android.util.Log

object SuperTextLog {

    private const val DEBUG = false

    /**
     * With DEBUG false the floor is INFO, so verbose and debug calls are discarded.
     */
    private val minLevel = if (DEBUG) Log.VERBOSE else Log.INFO

    @JvmStatic
    fun verbose(tag: String, msg: String) = log(Log.VERBOSE, tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String) = log(Log.DEBUG, tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String) = log(Log.INFO, tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = log(Log.ERROR, tag, msg)

    @JvmStatic
    fun warn(tag: String, msg: String) = log(Log.WARN, tag, msg)

    @JvmStatic
    fun errorWithThrowable(tag: String, msg: String, error: Throwable) {
        // Only the throwable's toString is appended; no stack trace is logged.
        log(Log.ERROR, tag, "$msg: $error")
    }

    @JvmStatic
    fun logLongMessage(tag: String, secondTAG: String, message: String) {
        // A 4500-char message becomes three INFO lines, parts 0, 1 and 2 of 2000, 2000 and 500
        // chars; an empty message gives no chunks, so nothing is logged.
        val chunks = message.chunked(2000)
        if (chunks.size == 1) {
            info(tag, "secondTAG=$secondTAG, message=$message")
        } else {
            chunks.forEachIndexed { index, chunk ->
                info(tag, "secondTAG=$secondTAG, partIndex=$index, partContent=$chunk")
            }
        }
    }

    private fun log(level: Int, tag: String, msg: String) {
        if (level < minLevel) return

        val superTextTag = "${SUPERTEXT}.${tag}"
        when (level) {
            Log.VERBOSE -> Log.v(superTextTag, msg)
            Log.DEBUG -> Log.d(superTextTag, msg)
            Log.INFO -> Log.i(superTextTag, msg)
            Log.WARN -> Log.w(superTextTag, msg)
            Log.ERROR -> Log.e(superTextTag, msg)
        }
    }

    private const val SUPERTEXT = "SuperText"
}
