/*
 * Runs blocks one at a time on a single worker, with at most one more waiting; a newer request
 * replaces the waiting one. execute blocks its caller until the result is ready and returns null
 * when the block throws or returns null, or when its task was replaced and cancelled.
 */
package com.oplus.scanner.ui.translate.common

import com.oplus.scanner.common.utils.LogUtils2
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RateLimitManager {
    private val executor = ThreadPoolExecutor(
        1,
        1,
        0, TimeUnit.MILLISECONDS,
        LinkedBlockingDeque(1),
        DiscardOldestHandler()
    )

    fun <T> execute(block: () -> T): T? {
        return executor.submit(Callable { runBlockSafely(block) }).let {
            try {
                // A replaced task makes get throw CancellationException, which lands in this
                // catch.
                it.get()
            } catch (e: Throwable) {
                LogUtils2.logWarn(TAG, "execute error $e")
                null
            }
        }
    }


    // Replaces the queued task with the newly rejected one, cancelling whichever is dropped
    class DiscardOldestHandler : RejectedExecutionHandler {
        /**
         * Runs when a task arrives while the worker is busy and the one queue slot is full: with A
         * running and B queued, C takes B's place, B is cancelled and B's caller gets null from
         * execute.
         */
        override fun rejectedExecution(r: Runnable?, executor: ThreadPoolExecutor?) {
            synchronized(this) {
                try {
                    val queue = executor?.queue
                    val replaced = queue?.poll()
                    (replaced as? FutureTask<*>)?.cancel(false)
                    val offer = queue?.offer(r)
                    if (offer == false) {
                        (r as? FutureTask<*>)?.cancel(false)
                    }
                    LogUtils2.logDebug(
                        TAG,
                        "rejectedExecution replace $replaced to $r offer res = $offer"
                    )
                } catch (e: Throwable) {
                    LogUtils2.logError(TAG, "rejectedExecution error $e")
                }
            }
        }
    }

    companion object {
        private const val TAG = "RateLimitManager"

        private fun <T> runBlockSafely(block: () -> T): T? {
            return try {
                block()
            } catch (e: Throwable) {
                LogUtils2.logWarn(TAG, "execute error $e")
                null
            }
        }
    }
}
