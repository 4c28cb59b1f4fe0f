/*
 * Gives the process one main-thread Handler and one background HandlerThread for posting
 * Runnables, plus a foreground check. The work thread starts as soon as the object is initialised,
 * and workHandler binds lazily to its looper. All work posted through postToWork therefore runs
 * one task at a time on that single thread.
 */
package com.oplus.docscanner.common.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process

object ThreadUtils {
    @JvmStatic
    fun isAppForeground(context: Context?): Boolean {
        // True for a null context or when no entry matches the package name; false only when the
        // matching process's importance is not IMPORTANCE_FOREGROUND.
        return context?.let {
            val runningAppProcessInfoList =
                (it.getSystemService("activity") as ActivityManager).runningAppProcesses
            var result: Boolean = true
            for (runningAppProcessInfo in runningAppProcessInfoList) {
                if (runningAppProcessInfo.processName == it.packageName) {
                    result =
                        (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    break
                }
            }
            result
        } ?: true
    }


    /**
     * Started once and never quit, so its looper stays valid for the life of the process.
     */
    private val workThread = HandlerThread("docscanner_work_thread", Process.THREAD_PRIORITY_BACKGROUND).apply {
        start()
    }

    val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    val workHandler: Handler by lazy {
        Handler(workThread.looper)
    }

    @JvmStatic
    fun postToMain(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    @JvmStatic
    fun postToMainDelayed(runnable: Runnable, delayTime: Long) {
        mainHandler.postDelayed(runnable, delayTime)
    }

    @JvmStatic
    fun postToWork(runnable: Runnable) {
        workHandler.post(runnable)
    }

    @JvmStatic
    fun removeMainCallbacks(runnable: Runnable) = mainHandler.removeCallbacks(runnable)

    @JvmStatic
    fun getWorkThread() = workThread

}
