package app.util

import android.util.Log

/** The levelled log of the car and travel-engine code. */
object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) = debug(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = info(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String) = Log.e(tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String) = Log.i(tag, msg)

    @JvmStatic
    fun warn(tag: String, msg: String) = Log.w(tag, msg)

    @JvmStatic
    fun failure(tag: String, msg: String) = Log.e(tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = Log.e(tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String, e: Throwable) = Log.e(tag, msg, e)

    @JvmStatic
    fun exception(tag: String, msg: String, e: Throwable) = Log.e(tag, msg, e)
}
