/*
 * Shorthands for running work on the shared pool in ThreadUtil or on the main thread, and for
 * getting the background looper. Delays are in milliseconds, and a delay of zero or less runs the
 * task without scheduling it.
 */
@file:JvmName("MyThreadUtilsKt")

package com.oplus.scanengine.tools.utils

import android.os.Looper
import java.util.concurrent.TimeUnit

fun io(delayTime: Long = 0L, runnable: () -> Unit) {
    if (delayTime > 0L) {
        ThreadUtil.mScheduledThread.schedule(runnable, delayTime, TimeUnit.MILLISECONDS)
    } else {
        ThreadUtil.mScheduledThread.execute(runnable)
    }
}

fun ui(delayTime: Long = 0L, runnable: () -> Unit) {
    if (delayTime > 0) {
        ThreadUtil.mHandler.postDelayed(runnable, delayTime)
    } else {
        ThreadUtil.mHandler.post(runnable)
    }
}

fun getWorkLoop():Looper{
    return ThreadUtil.mAsyncHandlerThread.looper
}
