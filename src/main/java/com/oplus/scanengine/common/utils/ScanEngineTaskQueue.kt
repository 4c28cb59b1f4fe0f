/*
 * Runs posted Runnables one at a time, in order, on a single HandlerThread that starts the first
 * time the object is used.
 */
package com.oplus.scanengine.common.utils

import android.os.Handler
import android.os.HandlerThread

object ScanEngineTaskQueue {

    private val mScanEngineThread = HandlerThread("ScanEngine-SDK-Thread")
    /**
     * Lazy, so the handler reads the looper only on the first addTask, after init has started the
     * thread.
     */
    private val mScanEngineHandler: Handler by lazy {
        Handler(mScanEngineThread.looper)
    }

    init {
        mScanEngineThread.start()
    }

    fun addTask(task: Runnable) {
        mScanEngineHandler.post(task)
    }

    fun addTaskAfterClear(task: Runnable) {
        // Drops every pending task that has not started yet; a task that is already running
        // finishes normally.
        mScanEngineHandler.removeCallbacksAndMessages(null)
        mScanEngineHandler.post(task)
    }

}
