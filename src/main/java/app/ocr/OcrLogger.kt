/*
 * Logs through android.util.Log with a filter level chosen once from the persist.sys.assert.panic
 * property. The public methods pass fixed priorities to printLog, which drops anything below
 * logLevel, builds the prefixed tag and adds the thread name in panic mode.
 */
package app.ocr

import android.util.Log

object OcrLogger {
    /**
     * Minimum priority that prints: 2 in panic mode, otherwise 4.
     */
    private var logLevel = 0
    private var assertPanicEnabled = false
    private var panicMode = false

    /**
     * Runs once, on first use of the object, so later changes to the property are not seen until
     * the process restarts.
     */
    init {
        initPanicState()
    }

    @JvmStatic
    fun logDebug(tag: String, msg: String?) {
        // Priority 3 is below the normal logLevel of 4, so debug lines print only in panic mode.
        printLog(3, tag, msg)
    }

    // Reads a boolean system property through the hidden SystemProperties API
    private fun getSystemBoolean(key: String?): Boolean {
        val value = Class.forName("android.os.SystemProperties")
            .getDeclaredMethod("getBoolean", String::class.java, Boolean::class.java)
            .invoke(null, key, false) as Boolean?
        return value == true
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
        printLog(4, tag, message)
    }

    private fun readAssertPanicProperty(): Boolean {
        // getSystemBoolean returns true only for a true result; a null result counts as false.
        return getSystemBoolean("persist.sys.assert.panic")
    }

    private fun initPanicState() {
        assertPanicEnabled = readAssertPanicProperty()
        logLevel = if (assertPanicEnabled) {
            panicMode = true
            2
        } else {
            panicMode = false
            4
        }
    }

    /**
     * Levels follow android.util.Log priorities 2 to 6. Any other level, and any level below
     * logLevel, prints nothing. Tag "Scan" becomes "[sdk-detect]OcrScanner.Scan".
     */
    private fun printLog(level: Int, tag: String?, message: String?) {
        if (level < logLevel) return
        val sb = StringBuilder()
        sb.append("[sdk-detect]OcrScanner.")
        sb.append(tag)
        val logTag = sb.toString()
        // In panic mode a null message goes through the string template and prints as "null", for
        // example "(main)null"; otherwise it prints as "NULL".
        val content: CharSequence = if (panicMode) {
            "(${Thread.currentThread().name})$message"
        } else {
            message ?: "NULL"
        }
        when (level) {
            2 -> Log.v(logTag, content.toString())
            3 -> Log.d(logTag, content.toString())
            4 -> Log.i(logTag, content.toString())
            5 -> Log.w(logTag, content.toString())
            6 -> Log.e(logTag, content.toString())
        }
    }

    @JvmStatic
    fun logWarn(tag: String, msg: String?) {
        printLog(5, tag, msg)
    }
}
