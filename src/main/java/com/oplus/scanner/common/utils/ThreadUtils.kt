/*
 * Posts runnables to the main thread or to one shared background HandlerThread, and removes them
 * again. A runnable must be removed through the same handler it was posted to. The later names
 * only forward to the post and remove calls.
 */
package com.oplus.scanner.common.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process

object ThreadUtils {
    /**
     * Started when the object is first used and never quit, so its looper exists for the work
     * handler. Because it is a single thread, work tasks run one at a time in the order they were
     * posted.
     */
    private val workThread: HandlerThread = run {
        val thread = HandlerThread("scanner_work_thread", Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        thread
    }
    private val mainLooperHandler by lazy {
        Handler(Looper.getMainLooper())
    }
    private val workLooperHandler by lazy {
        Handler(getWorkThread().looper)
    }

    @JvmStatic
    fun getWorkThread() = workThread

    fun getMainHandler() = mainLooperHandler

    fun getWorkHandler() = workLooperHandler

    @JvmStatic
    fun removeMainCallbacks(runnable: Runnable) {
        getMainHandler().removeCallbacks(runnable)
    }
    @JvmStatic
    fun removeWorkCallbacks(runnable: Runnable) {
        getWorkHandler().removeCallbacks(runnable)
    }

    @JvmStatic
    fun postToMain(runnable: Runnable) {
        getMainHandler().post(runnable)
    }

    @JvmStatic
    fun postToMainDelayed(runnable: Runnable, delayMs: Long) {
        getMainHandler().postDelayed(runnable, delayMs)
    }

    @JvmStatic
    fun postToWork(runnable: Runnable) {
        getWorkHandler().post(runnable)
    }

    @JvmStatic
    fun postToWorkDelayed(runnable: Runnable, delayMs: Long) {
        getWorkHandler().postDelayed(runnable, delayMs)
    }

    // The names other callers use for the calls above.
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) = postToMain(runnable)

    @JvmStatic
    fun runOnWorkThread(runnable: Runnable) = postToWork(runnable)

    @JvmStatic
    fun runInBackground(runnable: Runnable) = postToWork(runnable)

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMs: Long) = postToMainDelayed(runnable, delayMs)

    /**
     * Removes from the main handler only, so a runnable posted with runOnWorkThread is not
     * cancelled here.
     */
    @JvmStatic
    fun removeCallbacks(runnable: Runnable) = removeMainCallbacks(runnable)
}
