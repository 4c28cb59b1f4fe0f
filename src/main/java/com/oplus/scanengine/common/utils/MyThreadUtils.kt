/*
 * Dispatches lambdas and Runnables to handlers and an executor kept in ThreadUtil. ui and the
 * idle/remove helpers use handler queues, while io uses a scheduled executor.
 */
package com.oplus.scanengine.common.utils

import android.os.Looper
import java.util.concurrent.TimeUnit

val workLoop: Looper
    get() = ThreadUtil.mAsyncHandlerThread.looper

fun assertUIThread(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper()
}

/**
 * Runs inline when already off the main thread, and then the delay is not applied. On the main
 * thread, work is handed to io with the delay.
 */
fun runNotUi(delay: Long = 0L, runnable: () -> Unit) {
    if (assertUIThread()) io(delay, runnable) else runnable.invoke()
}

fun ui(delay: Long = 0L, runnable: () -> Unit) {
    if (delay > 0L) {
        ThreadUtil.mHandler.postDelayed({ runnable.invoke() }, delay)
        return
    }
    ThreadUtil.mHandler.post { runnable.invoke() }
}

fun io(delay: Long = 0L, runnable: () -> Unit) {
    if (delay > 0L) {
        // A positive delay is scheduled in milliseconds; zero or a negative delay runs it as soon
        // as the executor can.
        ThreadUtil.mScheduledThread.schedule(Runnable { runnable.invoke() }, delay, TimeUnit.MILLISECONDS)
        return
    }
    ThreadUtil.mScheduledThread.execute { runnable.invoke() }
}

/**
 * The Runnable itself is posted, so the same instance can later be cancelled with removeUI.
 * Lambdas wrapped by ui() cannot be removed this way.
 */
fun idleUI(runnable: Runnable, idleMillis: Long) {
    ThreadUtil.mHandler.postDelayed(runnable, idleMillis)
}

fun idleIO(runnable: Runnable, idleMillis: Long) {
    ThreadUtil.mIOHandler.postDelayed(runnable, idleMillis)
}

fun removeUI(runnable: Runnable) {
    ThreadUtil.mHandler.removeCallbacks(runnable)
}

fun removeIO(runnable: Runnable) {
    ThreadUtil.mIOHandler.removeCallbacks(runnable)
}
