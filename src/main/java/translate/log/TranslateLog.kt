/*
 * Logs debug and error messages under tags prefixed with "translatelib", with verbosity fixed once
 * from the persist.sys.assert.panic system property. When that reads true, every level logs and
 * the thread name is prepended; otherwise the level is INFO.
 */
package translate.log

import android.util.Log

object TranslateLog {
    private val assertPanic: Boolean = readAssertPanic()
    private var panicEnabled = false

    private var logLevel = 0

    private var threadNameEnabled = false

    /**
     * Property initializers run in textual order, so this block must follow them; otherwise their
     * defaults would overwrite what initLogLevel sets.
     */
    init {
        initLogLevel()
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        // At the default INFO level, DEBUG (3) is below INFO (4), so d prints nothing, while e
        // still prints because ERROR is 6.
        if (logLevel <= Log.DEBUG) {
            if (threadNameEnabled) {
                Log.d("translatelib$tag", "(" + Thread.currentThread().name + ")" + msg)
            } else {
                Log.d("translatelib$tag", msg)
            }
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (logLevel <= Log.ERROR) {
            if (threadNameEnabled) {
                Log.e("translatelib$tag", "(" + Thread.currentThread().name + ")" + msg)
            } else {
                Log.e("translatelib$tag", msg)
            }
        }
    }

    private fun isAssertPanic(key: String): Boolean {
        // SystemProperties is read through reflection, and any failure is logged and treated as
        // false.
        try {
            val result = Class.forName("android.os.SystemProperties")
                .getDeclaredMethod("getBoolean", String::class.java, Boolean::class.java)
                .invoke(null, key, false)
            if (result != null) {
                return result as Boolean
            }
        } catch (e: java.lang.Exception) {
            Log.e("translatelib", "isAssertPanic(): ", e)
        }
        return false
    }

    private fun initLogLevel() {
        if (assertPanic) {
            logLevel = Log.VERBOSE
            threadNameEnabled = true
            panicEnabled = true
        } else {
            logLevel = Log.INFO
            threadNameEnabled = false
            panicEnabled = false
        }
    }

    private fun readAssertPanic(): Boolean {
        return isAssertPanic("persist.sys.assert.panic")
    }
}
