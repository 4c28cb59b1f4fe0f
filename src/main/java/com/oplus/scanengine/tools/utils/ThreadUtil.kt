/*
 * Holds the shared threads used by the scheduling helpers. It provides a pool sized to the
 * processor count plus one for background tasks, and a background-priority HandlerThread that
 * starts on first access, with a Handler on its looper. It also holds a Handler on the main
 * looper.
 */
package com.oplus.scanengine.tools.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * @Description: 线程辅助类
 */
object ThreadUtil {

    val mScheduledThread: ScheduledExecutorService =
        Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1)

    val mAsyncHandlerThread: HandlerThread by lazy {
        HandlerThread("Translate_HandlerThread", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()
        }
    }

    val mIOHandler: Handler by lazy {
        Handler(
            mAsyncHandlerThread.looper
        )
    }

    var mHandler: Handler = Handler(Looper.getMainLooper())
}
