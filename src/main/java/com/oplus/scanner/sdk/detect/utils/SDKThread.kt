/*
 * Lazily builds a background-priority HandlerThread and a main-thread Handler; of these, only
 * posting to the main thread is exposed, through postToMain.
 */
package com.oplus.scanner.sdk.detect.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process

object SDKThread {

    private val workThread by lazy {
        HandlerThread(
            "sdk_detect_thread",
            Process.THREAD_PRIORITY_BACKGROUND
        ).apply {
            // Started on creation so its looper exists when workLooper reads it.
            start()
        }
    }

    private val workLooper by lazy { workThread.looper }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val workHandler by lazy { Handler(workLooper) }

    @JvmStatic
    fun postToMain(runnable: Runnable) {
        mainHandler.post(runnable)
    }

}
