/*
 * Filters log messages by a level taken from a system boolean property and prefixes each tag with
 * the process name. The property is read by reflection on android.os.SystemProperties when the
 * object is first initialized. When the property is set, everything down to VERBOSE is printed
 * with thread names; otherwise only INFO and above are printed. Tags show "unknown" until
 * initProcessName runs with an available application.
 */
package com.oplus.scanner.common.utils

import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

object LogUtils2 {
    private var debuggable = false // 是否开启调试日志，取自系统属性 persist.sys.assert.panic
    private var LOG_LEVEL = Log.INFO
    private var SHOW_THREAD = false

    /**
     * Volatile so that a name written by initProcessName is seen by logging calls on other
     * threads.
     */
    @Volatile
    private var processName = "unknown"

    /**
     * The property is read once, on first use of LogUtils2; later changes need another
     * refreshLogSwitch.
     */
    init {
        refreshLogSwitch()
    }

    @JvmStatic
    fun isDebuggable(): Boolean = debuggable

    @JvmStatic
    fun logDebug(zoomTag: String, msg: String?) {
        printLog(Log.DEBUG, zoomTag, msg)
    }

    @JvmStatic
    fun debug(zoomTag: String, msg: String?) {
        logDebug(zoomTag, msg)
    }

    @JvmStatic
    fun logError(zoomTag: String, msg: String?) {
        printLog(Log.ERROR, zoomTag, msg)
    }

    @JvmStatic
    fun logErrorWithCause(zoomTag: String, msg: String?, e: Throwable?) {
        // The cause is joined into the message through its toString, so no stack trace is logged.
        printLog(Log.ERROR, zoomTag, "$msg: $e")
    }

    @JvmStatic
    fun formatJson(jsonStr: String): String {
        // Valid JSON objects or arrays are re-indented with four spaces. Text that starts with
        // neither a brace nor a bracket, or that fails to parse, is returned unchanged.
        return try {
            if (jsonStr.startsWith("{")) {
                val jsonObject = JSONObject(jsonStr)
                jsonObject.toString(4)
            } else if (jsonStr.startsWith("[")) {
                val jsonArray = JSONArray(jsonStr)
                jsonArray.toString(4)
            } else {
                jsonStr
            }
        } catch (e: Exception) {
            jsonStr
        }
    }

    private fun getSystemBooleanProperty(key: String): Boolean {
        val cls = Class.forName("android.os.SystemProperties")
        val method = cls.getDeclaredMethod(
            "getBoolean",
            String::class.java, java.lang.Boolean.TYPE
        )
        // false is passed as the default, so an unset property leaves debug output off, and a null
        // result also counts as false.
        return method.invoke(null, key, false) as Boolean? ?: false
    }

    @JvmStatic
    fun initProcessName() {
        ApplicationHolder.getApplication()?.let {
            processName = ProcessUtils.getCurrentProcessName(it) ?: processName
        }
    }

    private fun appendThreadName(msg: String?): String {
        // Null messages print as NULL only when thread names are off; with them on, the string
        // concatenation yields the text null.
        return if (SHOW_THREAD) "(" + Thread.currentThread().name + ") " + msg else msg ?: "NULL"
    }

    private fun buildTag(zoomTag: String): String {
        return "[" + processName + "]OcrScanner." + zoomTag
    }

    private fun refreshLogSwitch() {
        debuggable = getSystemBooleanProperty("persist.sys.assert.panic")
        if (debuggable) {
            LOG_LEVEL = Log.VERBOSE
            SHOW_THREAD = true
        } else {
            LOG_LEVEL = Log.INFO
            SHOW_THREAD = false
        }
        Log.w("LogUtils", "refreshLogSwitch sDebuggable : $debuggable")
    }

    @JvmStatic
    private fun printLog(priority: Int, zoomTag: String, msg: String?) {
        // DEBUG ranks below INFO, so logDebug and debug print nothing unless the debug property is
        // set.
        if (priority < LOG_LEVEL) return
        when (priority) {
            Log.VERBOSE -> Log.v(buildTag(zoomTag), appendThreadName(msg))
            Log.DEBUG -> Log.d(buildTag(zoomTag), appendThreadName(msg))
            Log.INFO -> Log.i(buildTag(zoomTag), appendThreadName(msg))
            Log.WARN -> Log.w(buildTag(zoomTag), appendThreadName(msg))
            Log.ERROR -> Log.e(buildTag(zoomTag), appendThreadName(msg))
            else -> {
            }
        }
    }

    @JvmStatic
    fun logInfo(zoomTag: String, msg: String?) {
        printLog(Log.INFO, zoomTag, msg)
    }

    @JvmStatic
    fun logWarn(zoomTag: String, msg: String?) {
        printLog(Log.WARN, zoomTag, msg)
    }
}
