/*
 * Wraps android.util.Log so every tag gets the HEAD prefix, each call passes a level gate and the
 * message can carry the calling thread's name. Shared companion state drives all logging:
 * isDebuggable is the master switch, and init() turns it into sLevel and the thread-name flag.
 * oppoRefreshLogSwitch reloads isDebuggable from a system property through reflection and
 * reapplies init(). registerLogSwitchObserver reruns that refresh whenever the watched setting
 * changes. formatJson is a standalone helper that pretty-prints JSON text.
 */
package com.oplus.scanengine.common.utils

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
         * Starts true, so init() picks verbose logging until the first oppoRefreshLogSwitch.
         * debug() reads this flag directly instead of sLevel.
         */
        var isDebuggable = true
        /**
         * Lowest android.util.Log priority that is emitted. A call at priority p is dropped when
         * sLevel > p: with INFO, v (VERBOSE) and d (DEBUG) are dropped, while i, w and e still
         * print.
         */
        private var sLevel = 0
        var sDebugToast = false
        private var sDebugThread = false
        private var sDebugPrivateLog = false

        /**
         * Runs on first use of the companion, so the level matches the initial isDebuggable before
         * any logging call.
         */
        init {
            init()
        }

        fun oppoRefreshLogSwitch() {
            // isDebuggable must be updated before init(), because init() derives sLevel and
            // sDebugThread from it.
            isDebuggable = isAssertPanicLog()
            Log.w("LogUtils", "oppoRefreshLogSwitch sDebuggable : $isDebuggable")
            init()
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
         * Calls SystemProperties.getBoolean(key, false) reflectively. Any failure, such as the
         * class or method being missing or the invoke throwing, is logged and yields false, which
         * puts logging in the non-debuggable INFO mode.
         */
        private fun getPropValue(key: String): Boolean {
            var result = false
            try {
                val systemProp = Class.forName("android.os.SystemProperties")
                val getMethod = systemProp.getDeclaredMethod(
                    "getBoolean",
                    String::class.java,
                    Boolean::class.javaPrimitiveType
                )
                val res = getMethod.invoke(null, key, false)
                res?.let { result = res as Boolean }
            } catch (e: java.lang.Exception) {
                Log.e(HEAD, "isAssertPanic(): ", e)
            }
            return result
        }

        /**
         * Handler() binds to the calling thread's Looper, so this must be called on a thread that
         * has one; onChange then runs on that thread. The true argument also reports changes to
         * descendant URIs.
         */
        fun registerLogSwitchObserver(context: Context) {
            val handler = Handler()
            val contentObserver = object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    oppoRefreshLogSwitch()
                }
            }

            context.contentResolver.registerContentObserver(
                Settings.System.getUriFor("log_switch_type"),
                true,
                contentObserver
            )
        }

        fun v(tag: String, message: String) {
            if (sLevel > Log.VERBOSE) return
            if (sDebugThread) {
                Log.v(HEAD + tag, "(" + Thread.currentThread().name + ")" + message)
            } else {
                Log.v(HEAD + tag, message)
            }
        }

        /**
         * Gated only by isDebuggable, not sLevel; since init() keeps the two in step, the result
         * matches d().
         */
        fun debug(tag: String, message: String) {
            if (!isDebuggable) return
            if (sDebugThread) {
                Log.d(HEAD + tag, "(" + Thread.currentThread().name + ")" + message)
            } else {
                Log.d(HEAD + tag, message)
            }
        }

        fun i(tag: String, message: String) {
            if (sLevel > Log.INFO) return
            if (sDebugThread) {
                Log.i(HEAD + tag, "(" + Thread.currentThread().name + ")" + message)
            } else {
                Log.i(HEAD + tag, message)
            }
        }

        fun d(tag: String, msg: String?) {
            // With thread names on, a null msg is concatenated and logged as the text "null". With
            // them off, a null msg logs nothing.
            if (sLevel > Log.DEBUG) return
            if (sDebugThread) {
                Log.d(HEAD + tag, "(" + Thread.currentThread().name + ")" + msg)
            } else {
                msg?.let {
                    Log.d(HEAD + tag, it)
                }
            }
        }

        fun d(tag: String, message: String, e: Throwable) {
            if (sLevel > Log.DEBUG) return
            if (sDebugThread) {
                Log.d(HEAD + tag, "(" + Thread.currentThread().name + ")" + message, e)
            } else {
                Log.d(HEAD + tag, message, e)
            }
        }

        fun w(tag: String, msg: String?) {
            if (sLevel > Log.WARN) return
            if (sDebugThread) {
                Log.w(HEAD + tag, "(" + Thread.currentThread().name + ")" + msg)
            } else {
                msg?.let {
                    Log.w(HEAD + tag, it)
                }
            }
        }

        fun e(tag: String, msg: String?) {
            if (sLevel > Log.ERROR) return
            if (sDebugThread) {
                Log.e(HEAD + tag, "(" + Thread.currentThread().name + ")" + msg)
            } else {
                msg?.let {
                    Log.e(HEAD + tag, it)
                }
            }
        }

        fun e(tag: String, message: String, e: Throwable) {
            if (sLevel > Log.ERROR) return
            if (sDebugThread) {
                Log.e(HEAD + tag, "(" + Thread.currentThread().name + ")" + message, e)
            } else {
                Log.e(HEAD + tag, message, e)
            }
        }

        /** 格式化 json 字符串，失败时返回原串 */
        fun formatJson(json: String): String {
            try {
                var jsonStr = json
                // Only text starting with '{' or '[' is parsed and re-indented by 4 spaces.
                // Anything else, including text with leading whitespace, is returned as is, and a
                // parse error also falls back to the input.
                if (jsonStr.startsWith("{")) {
                    val jsonObject = JSONObject(jsonStr)
                    jsonStr = jsonObject.toString(4)
                } else if (jsonStr.startsWith("[")) {
                    val jsonArray = JSONArray(jsonStr)
                    jsonStr = jsonArray.toString(4)
                }
                return jsonStr
            } catch (e: Exception) {
                return json
            }

        }
    }

}
