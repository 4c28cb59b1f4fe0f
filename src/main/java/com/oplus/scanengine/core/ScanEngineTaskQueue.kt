/*
 * Runs posted tasks one at a time, in post order, on one background HandlerThread that starts when
 * the object is first used. addTaskAfterClear drops every pending task before it posts.
 */
package com.oplus.scanengine.core

import android.os.Handler
import android.os.HandlerThread

object ScanEngineTaskQueue {
    private val mScanEngineThread: HandlerThread = HandlerThread("ScanEngine-SDK-Thread")
    
    private val mScanEngineHandler : Handler by lazy { Handler(mScanEngineThread.looper) }

    init {
        mScanEngineThread.start()
    }

    fun addTask(runnable: Runnable) {
        mScanEngineHandler.post(runnable)
    }

    fun addTaskAfterClear(runnable: Runnable) {
        // The null token removes all pending callbacks and messages, but a task that is already
        // running finishes.
        mScanEngineHandler.removeCallbacksAndMessages(null)
        mScanEngineHandler.post(runnable)
    }
}
