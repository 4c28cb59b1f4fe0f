/*
 * Holds shared threading handles: a main-looper Handler, a scheduled pool sized to the core count
 * plus one, and a background HandlerThread whose looper backs a lazily built IO Handler.
 */
package com.oplus.scanengine.common.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ThreadUtil {
    var mHandler: Handler = Handler(Looper.getMainLooper())

    val mScheduledThread: ScheduledExecutorService = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1)

    /*异步耗时操作*/
    val mAsyncHandlerThread: HandlerThread by lazy {
        HandlerThread("Translate_HandlerThread", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()
        }
    }
    /*db handler*/
    val mIOHandler: Handler by lazy {
        // Reading this property first forces the lazy HandlerThread to be created and started, so
        // its looper exists before the Handler binds to it.
        Handler(mAsyncHandlerThread.looper)
    }
}
