/*
 * Identifies the current process by finding this process's pid in the ActivityManager's
 * running-process list, then treats it as the main process when that name equals the package name.
 */
package com.oplus.scanner.common.utils

import android.app.ActivityManager
import android.content.Context

object ProcessUtils {
    @JvmStatic
    fun getCurrentProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = manager.runningAppProcesses
        if (runningAppProcesses != null) {
            for (process in runningAppProcesses) {
                if (process.pid == pid) {
                    // First matching process with a known name wins
                    process.processName?.let { return it }
                }
            }
        }
        return null
    }

    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        return try {
            context.packageName == getCurrentProcessName(context)
        } catch (throwable: Throwable) {
            LogUtils2.logError("ProcessUtils", throwable.message)
            // Any exception during the lookup is logged and answered with true, so a failed check
            // counts as the main process.
            true
        }
    }
}
