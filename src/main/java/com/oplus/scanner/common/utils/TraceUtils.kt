package com.oplus.scanner.common.utils

import android.os.SystemClock

/**
 * Times a named step: begin notes the start, end logs the time since then with the message.
 */
object TraceUtils {

    private const val TAG = "TraceUtils"
    private val starts = java.util.concurrent.ConcurrentHashMap<String, Long>()

    @JvmStatic
    fun begin(name: String, msg: Any?) {
        starts[name] = SystemClock.elapsedRealtime()
        LogUtils2.logDebug(TAG, "$name begin: $msg")
    }

    @JvmStatic
    fun end(name: String, msg: Any?) {
        val start = starts.remove(name)
        val cost = if (start == null) "" else ", cost ${SystemClock.elapsedRealtime() - start} ms"
        LogUtils2.logDebug(TAG, "$name end: $msg$cost")
    }

    @JvmStatic
    fun start(name: String, msg: Any?) = begin(name, msg)

    @JvmStatic
    fun beginTrace(name: String, msg: Any?) = begin(name, msg)

    @JvmStatic
    fun traceBegin(name: String, msg: Any?) = begin(name, msg)

    @JvmStatic
    fun traceStart(name: String, msg: Any?) = begin(name, msg)

    @JvmStatic
    fun endTrace(name: String, msg: Any?) = end(name, msg)

    @JvmStatic
    fun traceEnd(name: String, msg: Any?) = end(name, msg)
}
