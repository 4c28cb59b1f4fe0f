package com.oplus.aiunit.core.utils

import android.util.Log

/**
 * Logger of the AI unit clients. The short names are the ones its callers use:
 * a = debug, g = info, c = error; d/v/e/info are the spelled-out forms.
 * Debug and verbose lines show only in [debugMode].
 */
object AILog {

    private const val PREFIX = "AIUnit."

    private var debug = false

    @JvmStatic
    val debugMode: Boolean
        get() = debug

    @JvmStatic
    fun setDebugMode(debugMode: Boolean) {
        debug = debugMode
    }

    @JvmStatic
    fun v(tag: String, msg: String?) {
        if (debugMode) Log.v(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        if (debugMode) Log.d(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun a(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String?) {
        Log.i(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun g(tag: String, msg: String?) = info(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun c(tag: String, msg: String?) = e(tag, msg)
}
