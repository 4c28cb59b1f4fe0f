/*
 * Decides whether the app runs in its main process by comparing the package name with the current
 * process name, which it finds by matching this pid in ActivityManager's running processes.
 */
package com.heytap.nearx.track.internal.utils

import android.app.ActivityManager
import android.content.Context
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * 进程工具类
 */
object ProcessUtil {

    /**
     * Computed once per process; if the lookup fails, the name falls back to the package name, so
     * the check then reports true.
     */
    val isMainProcess by lazy { GlobalConfigHelper.getContext().packageName == getProcessName() }

    private fun getProcessName(): String {
        var processName = GlobalConfigHelper.getContext().packageName
        try {
            val pid = android.os.Process.myPid()
            val am = GlobalConfigHelper.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Any exception during the lookup is swallowed and leaves the package name in place.
            for (info in am.runningAppProcesses) {
                if (info.pid == pid) {
                    processName = info.processName
                }
            }
        } catch (ignore: Exception) {
        }
        return processName
    }
}
