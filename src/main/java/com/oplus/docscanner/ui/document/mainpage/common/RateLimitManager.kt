/*
 * Runs blocks one at a time on a single worker thread, and the caller waits for its block's
 * result. At most one task waits in the queue: if another arrives while one is running and one is
 * waiting, ReplaceOldestHandler cancels the waiting task, whose caller then gets null, and queues
 * the newcomer. Exceptions thrown by a block are logged and also give null.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import app.log.DocScannerLog
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RateLimitManager {
    
    companion object {
        private const val TAG = "RateLimitManager"

        private fun runSafely(block: () -> Any?): Any? {
            return runCatching {
                block()
            }.onFailure {
                DocScannerLog.warn(TAG, "execute error $it")
            }.getOrNull()
        }
    }
    
    /**
     * One thread and a queue that holds one task, so a third concurrent submission goes to the
     * rejection handler.
     */
    private val executor = ThreadPoolExecutor(
        1,
        1, 0, TimeUnit.MILLISECONDS,
        LinkedBlockingDeque<Runnable>(1),
        ReplaceOldestHandler()
    )

    class ReplaceOldestHandler : RejectedExecutionHandler {
        // submit wraps each block in a FutureTask, so the polled entry can be cancelled. Its
        // pending get() then throws, and execute returns null to that caller.
        override fun rejectedExecution(runnable: Runnable?, executor: ThreadPoolExecutor?) {
            synchronized(this) {
                runCatching {
                    val polled = (executor?.queue?.poll())
                    (polled as? FutureTask<*>)?.cancel(false)
                    val offered = executor?.queue?.offer(runnable)
                    if (offered == false) {
                        (runnable as? FutureTask<*>)?.cancel(false)
                    }
                    DocScannerLog.debug(TAG, "rejectedExecution replace $polled to $runnable offer res = $offered")
                }.onFailure {
                    DocScannerLog.error(TAG, "rejectedExecution error $it")
                }
            }
        }
    }

    /**
     * A null result can mean a null value, a failed block or a replaced task.
     */
    fun <T: Any?> execute(block: () -> T): T? {
        val task = executor.submit(Callable {
            runSafely(block)
        })
        return runCatching {
            task.get()
        }.onFailure {
            DocScannerLog.warn(TAG, "execute error $it")
        }.getOrNull() as? T
    }
}
