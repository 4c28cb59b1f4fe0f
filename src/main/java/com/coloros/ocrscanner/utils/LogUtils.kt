/*
 * Sends app logs to android.util.Log under the tag "OcrScanner." plus the caller's tag. Debug,
 * info and verbose lines print only while a volatile switch is on; error and warn lines always
 * print. The switch starts off and is set from a system property by an IO coroutine on first
 * access of the object. Five seconds later a content observer on a system setting is registered,
 * and each change re-reads the property on the main looper.
 */
package com.coloros.ocrscanner.utils

import android.annotation.SuppressLint
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.oplus.scanner.common.utils.ApplicationHolder
import com.oplus.compat.os.SystemPropertiesNative
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LogUtils {
    private const val TAG_PREFIX = "OcrScanner."

    const val DEBUG = false

    /**
     * 延时注册日志开关监听的时长
     */
    private const val INIT_DELAY_MILLIS = 5 * 1000L

    /**
     * 开关为true时打印所有log，false时只打印error和warn log，默认为false
     * 可以通过系统属性改变此值，使Log可以运行时打印
     * */
    @Volatile
    private var enabled: Boolean = false

    @SuppressLint("StaticFieldLeak")
    private val observer: SwitchObserver

    /**
     * This block runs once, on the thread that first touches the object; the property read happens
     * in the coroutine instead.
     */
    init {
        observer = SwitchObserver(Handler(Looper.getMainLooper()))
        CoroutineScope(Dispatchers.IO).launch {
            // If the read throws, the switch stays off, but the observer is still registered after
            // the delay.
            try {
                val state = SystemPropertiesNative.getBoolean("persist.sys.assert.panic", false)
                enabled = state
                Log.d(TAG_PREFIX + "LogUtils", "init switch to $enabled")
            } catch (e: UnSupportedApiVersionException) {
                // 系统不支持时保持原开关状态
            }
            delay(INIT_DELAY_MILLIS)
            // With no application held, nothing is registered, and the switch keeps the value from
            // the first read.
            ApplicationHolder.getApplication()?.contentResolver?.registerContentObserver(
                Settings.System.getUriFor("log_switch_type"),
                false,
                observer
            )
        }
    }

    /**
     * The empty body is enough: calling it touches the object, which runs the init block and
     * starts the switch setup.
     */
    @JvmStatic
    fun init() {
        // nothing
    }

    private class SwitchObserver(handler: Handler) : ContentObserver(handler) {

        /**
         * Each change notification re-reads the system property, not the setting's value, so the
         * switch always follows the property.
         */
        override fun onChange(selfChange: Boolean) {
            try {
                val state = SystemPropertiesNative.getBoolean("persist.sys.assert.panic", false)
                enabled = state
                Log.d(TAG_PREFIX + "LogUtils", "change log switch to $enabled")
            } catch (e: UnSupportedApiVersionException) {
                // 系统不支持时保持原开关状态
            }
        }
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        if (enabled) {
            // A null tag gives "OcrScanner.null" through string concatenation, and a null message
            // prints as an empty line.
            Log.d(TAG_PREFIX + tag, msg ?: "")
        }
    }

    @JvmStatic
    fun debugLazy(tag: String?, messageGenerator: () -> String?) {
        // The generator is called only while the switch is on, so building the message costs
        // nothing when logging is off.
        if (enabled) {
            Log.d(TAG_PREFIX + tag, messageGenerator() ?: "")
        }
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        if (enabled) {
            Log.i(TAG_PREFIX + tag, msg ?: "")
        }
    }

    @JvmStatic
    fun verbose(tag: String?, msg: String?) {
        if (enabled) {
            Log.v(TAG_PREFIX + tag, msg ?: "")
        }
    }

    @JvmStatic
    fun error(tag: String?, msg: String?) {
        // Error and warn skip the switch, so they print even when the switch is off.
        Log.e(TAG_PREFIX + tag, msg ?: "")
    }

    @JvmStatic
    fun errorWithCause(tag: String?, msg: String?, throwable: Throwable?) {
        // The throwable is printed through its toString, so no stack trace appears, and a null
        // message or throwable shows as "null".
        Log.e(TAG_PREFIX + tag, "$msg : $throwable")
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?) {
        Log.w(TAG_PREFIX + tag, msg ?: "")
    }

    @JvmStatic
    fun warnWithCause(tag: String?, msg: String?, throwable: Throwable?) {
        Log.w(TAG_PREFIX + tag, "$msg : $throwable")
    }

    /** Whether debug, info and verbose lines are printed now; callers check it before building a message. */
    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun isDebug(): Boolean = enabled

    /**
     * These short names forward to the full methods with the same arguments.
     */
    @JvmStatic
    fun i(tag: String?, msg: String?) = info(tag, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) = error(tag, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?, throwable: Throwable?) = errorWithCause(tag, msg, throwable)
}
