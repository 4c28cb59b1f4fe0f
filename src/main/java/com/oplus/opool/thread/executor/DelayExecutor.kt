/*
 * Delays tasks on one scheduler thread and then hands them to a pool that the caller supplies, so
 * the thread that runs the task is chosen at submit time. A delay of zero or less skips the
 * scheduler and goes to the pool at once. Callers reach the single shared instance through the
 * companion's lazy, synchronized property.
 */
package com.oplus.opool.thread.executor

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class DelayExecutor private constructor() {
    // Single thread that only waits out the delay and then hands the task to the target pool
    private val dispatcher: ScheduledExecutorService by lazy {
        Executors.newScheduledThreadPool(1) { r: Runnable? ->
            Thread(r).apply {
                name = "OPool-Delay-Thread"
                priority = Thread.MAX_PRIORITY
            }
        }
    }

    /**
     * The delay is in milliseconds. A positive delay only queues the hand-off, so the command
     * still waits in the pool's own queue after the delay ends.
     */
    fun executeDelayed(delay: Long, pool: ExecutorService, command: Runnable?) {
        if (delay <= 0) {
            pool.execute(command)
        } else {
            dispatcher.schedule(Runnable {
                pool.execute(command)
            }, delay, TimeUnit.MILLISECONDS)
        }
    }

    fun <T> submitDelayed(delay: Long, pool: ExecutorService, callable: Callable<T>): Future<T>? {
        return if (delay <= 0) {
            pool.submit(callable)
        } else {
            dispatcher.schedule(Callable {
                // The returned Future comes from the scheduler. get() blocks the one dispatcher
                // thread until the pool finishes the callable, so other delayed tasks that are due
                // wait behind it.
                pool.submit(callable).get()
            }, delay, TimeUnit.MILLISECONDS)
        }
    }

    companion object {
        val instance: DelayExecutor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DelayExecutor()
        }
    }
}
