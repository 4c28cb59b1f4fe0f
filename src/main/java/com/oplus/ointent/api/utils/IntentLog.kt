package com.oplus.ointent.api.utils

import android.content.Context
import android.util.Log

/**
 * Logger of the intent-detection module. Debug and info lines show only after [init] turned
 * debug mode on; warnings and errors always show.
 */
object IntentLog {

    private const val PREFIX = "OIntent."

    @get:JvmName("debugMode")
    var isDebugMode = false
        private set

    @JvmStatic
    fun isDebugMode(): Boolean = isDebugMode

    @JvmStatic
    fun init(context: Context?, debug: Boolean) {
        isDebugMode = debug
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        if (isDebugMode) Log.d(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        if (isDebugMode) Log.i(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun w(tag: String, msg: String?) {
        Log.w(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(PREFIX + tag, msg.toString())
    }
}
