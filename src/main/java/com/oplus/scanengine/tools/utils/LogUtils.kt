/*
 * Gates and formats Android log output for the scan engine. When the companion object is first
 * touched, it reads a boolean system property through reflection and stores it in isDebuggable,
 * and init() turns that into a minimum level and two flags. Every logging method checks the level
 * and flags before calling android.util.Log. The level stays fixed until a change to the observed
 * settings entry triggers a re-read and a fresh init(). Each tag is prefixed with HEAD, and while
 * thread tagging is on, each message starts with the calling thread's name in parentheses.
 */
package com.oplus.scanengine.tools.utils

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class LogUtils {

    companion object {

        private const val HEAD = "QBarScanEngine."

        /**
         * Minimum priority to print, compared against the android.util.Log constants (VERBOSE 2 up
         * to ERROR 6). For example, at INFO (4) d() is dropped because 4 <= 3 fails, while i(),
         * w() and e() print.
         */
        private var sLevel = 0

        private var sDebugThread = false

        private var sDebugPrivateLog = false

        var sDebugToast = false

        /**
         * Starts as true, but the companion init block overwrites it before any logging method can
         * run, because property initializers run first, in declaration order.
         */
        var isDebuggable = true

        /**
         * The order matters: init() derives the level and flags from isDebuggable, so the property
         * has to be read before init() runs.
         */
        init {
            isDebuggable = isAssertPanicLog()
            init()
        }

        /**
         * Calls SystemProperties.getBoolean(key, false) through reflection. A missing property
         * yields false, and any reflection failure is logged and also yields false, which leaves
         * logging at INFO level.
         */
        private fun getPropValue(key: String): Boolean {
            var res = false
            try {
                val clazz = Class.forName("android.os.SystemProperties")
                val method = clazz.getDeclaredMethod(
                    "getBoolean",
                    String::class.java, java.lang.Boolean.TYPE
                )
                val value = method.invoke(null, key, false)
                if (value != null) {
                    res = value as Boolean
                }
            } catch (e: Exception) {
                Log.e(HEAD, "isAssertPanic(): ", e)
            }
            return res
        }

        private fun init() {
            if (isDebuggable) {
                sLevel = Log.VERBOSE
                sDebugThread = true
                sDebugPrivateLog = true
            } else {
                sLevel = Log.INFO
                sDebugThread = false
                sDebugPrivateLog = false
            }
        }

        private fun isAssertPanicLog(): Boolean {
            return getPropValue("persist.sys.assert.panic")
        }

        /**
         * Watches the log_switch_type settings URI, including descendant URIs, and on every change
         * re-reads the property and reapplies the level. The no-argument Handler binds to the
         * calling thread's looper, so the callback runs on that thread.
         */
        fun registerLogSwitchObserver(context: Context) {
            val contentObserver = object : ContentObserver(Handler()) {
                override fun onChange(selfChange: Boolean) {
                    oppoRefreshLogSwitch()
                }
            }
            context.contentResolver
                .registerContentObserver(
                    Settings.System.getUriFor("log_switch_type"),
                    true, contentObserver
                )
        }

        internal fun oppoRefreshLogSwitch() {
            isDebuggable = isAssertPanicLog()
            Log.w("LogUtils", "oppoRefreshLogSwitch sDebuggable : $isDebuggable")
            init()
        }

        /**
         * Unlike d(), this is gated only on isDebuggable and not on sLevel.
         */
        fun debug(tag: String, message: String) {
            if (isDebuggable) {
                if (sDebugThread) {
                    Log.d(
                        "$HEAD$tag",
                        "(" + Thread.currentThread().name + ")" + message
                    )
                } else {
                    Log.d("$HEAD$tag", message)
                }
            }
        }

        /**
         * With thread tagging on, a null message is concatenated and printed as the text null.
         * With thread tagging off, a null message is skipped.
         */
        fun d(tag: String, message: String?) {
            if (sLevel <= Log.DEBUG) {
                if (sDebugThread) {
                    Log.d(
                        HEAD + tag,
                        "(" + Thread.currentThread().name + ")" + message
                    )
                } else if (message != null) {
                    Log.d(HEAD + tag, message)
                }
            }
        }

        fun d(tag: String, message: String, throwable: Throwable) {
            if (sLevel <= Log.DEBUG) {
                if (sDebugThread) {
                    Log.d(
                        HEAD + tag,
                        "(" + Thread.currentThread().name + ")" + message, throwable
                    )
                } else {
                    Log.d(HEAD + tag, message, throwable)
                }
            }
        }

        fun e(tag: String, message: String?) {
            if (sLevel <= Log.ERROR) {
                if (sDebugThread) {
                    Log.e(
                        HEAD + tag,
                        "(" + Thread.currentThread().name + ")" + message
                    )
                } else if (message != null) {
                    Log.e(HEAD + tag, message)
                }
            }
        }

        fun e(tag: String, message: String, tr: Throwable) {
            if (sLevel <= Log.ERROR) {
                if (sDebugThread) {
                    Log.e(
                        HEAD + tag,
                        "(" + Thread.currentThread().name + ")" + message, tr
                    )
                } else {
                    Log.e(HEAD + tag, message, tr)
                }
            }
        }

        fun i(tag: String, message: String) {
            if (sLevel <= Log.INFO) {
                if (sDebugThread) {
                    Log.i(
                        HEAD + tag,
                        "(" + Thread.currentThread().name + ")" + message
                    )
                } else {
                    Log.i(HEAD + tag, message)
                }
            }
        }

        /**
         * Prints only when sLevel is VERBOSE, which is the case only in debuggable mode.
         */
        fun v(tag: String, message: String) {
            if (sLevel <= Log.VERBOSE) {
                if (sDebugThread) {
                    Log.v(
                        HEAD + tag,
                        "(" + Thread.currentThread().name + ")" + message
                    )
                } else {
                    Log.v(HEAD + tag, message)
                }
            }
        }

        fun w(tag: String, message: String?) {
            if (sLevel <= Log.WARN) {
                if (sDebugThread) {
                    Log.w(
                        HEAD + tag,
                        "(" + Thread.currentThread().name + ")" + message
                    )
                } else if (message != null) {
                    Log.w(HEAD + tag, message)
                }
            }
        }

        /**
         * Pretty-prints with four-space indentation when the text begins exactly with { or [, with
         * no leading whitespace trimmed. Any other text, or text that fails to parse, comes back
         * unchanged.
         */
        fun formatJson(json: String): String {
            var result = json
            try {
                if (result.startsWith("{")) {
                    val jsonObject = JSONObject(result)
                    result = jsonObject.toString(4)
                } else if (result.startsWith("[")) {
                    val jsonArray = JSONArray(result)
                    result = jsonArray.toString(4)
                }
            } catch (e: Exception) {
                // Ignore
            }
            return result
        }
    }
}
