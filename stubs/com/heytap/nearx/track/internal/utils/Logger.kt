// Stand-in for the tracking SDK's logger (outside code): writes to the program's log at or above
// its level and hands each line to the host's hook when one is set.
package com.heytap.nearx.track.internal.utils

import android.content.Context
import android.util.Log

class Logger(private val level: LogLevel = LogLevel.LEVEL_NONE) {

    interface LogHook {
        fun doLog(tag: String, msg: String, level: LogLevel)
    }

    private var logHook: LogHook? = null

    fun setLogHook(hook: LogHook) {
        logHook = hook
    }

    fun d(tag: String, msg: String) = log(tag, msg, LogLevel.LEVEL_DEBUG)

    fun i(tag: String, msg: String) = log(tag, msg, LogLevel.LEVEL_INFO)

    fun w(tag: String, msg: String) = log(tag, msg, LogLevel.LEVEL_WARNING)

    fun e(tag: String, msg: String) = log(tag, msg, LogLevel.LEVEL_ERROR)

    private fun log(tag: String, msg: String, at: LogLevel) {
        if (level == LogLevel.LEVEL_NONE || at.ordinal < level.ordinal) return
        Log.println(if (at == LogLevel.LEVEL_ERROR) Log.ERROR else Log.DEBUG, tag, msg)
        logHook?.doLog(tag, msg, at)
    }

    companion object {
        @JvmStatic
        fun debug(context: Context?, tag: String, msg: String) { Log.d(tag, msg) }

        @JvmStatic
        fun error(context: Context?, tag: String, msg: String) { Log.e(tag, msg) }
    }
}
