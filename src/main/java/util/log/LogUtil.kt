/*
 * Adds a fixed prefix to every tag and writes through Android Log. Debug output is gated by a flag
 * that starts false, while warn and error always write.
 */
package util.log

import android.util.Log

object LogUtil {
    private var tagPrefix: String? = "LogUtil--"
    private var enabled: Boolean = false

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (!enabled) {
            return
        }
        Log.d(tagPrefix + tag, msg)
    }

    /**
     * Error level logging
     */
    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tagPrefix + tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        Log.w(tagPrefix + tag, msg)
    }
}
