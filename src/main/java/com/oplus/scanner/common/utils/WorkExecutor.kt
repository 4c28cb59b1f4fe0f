package com.oplus.scanner.common.utils

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object WorkExecutor {
    /**
     * Core and max are both half the CPU count (at least one), so 8 cores give 4 threads. The queue is unbounded,
     * so extra tasks wait instead of being rejected. Core threads do not time out.
     */
    private val executor = ThreadPoolExecutor(
        (Runtime.getRuntime().availableProcessors() / 2).coerceAtLeast(1),
        (Runtime.getRuntime().availableProcessors() / 2).coerceAtLeast(1),
        5L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>(),
        ScannerThreadFactory()
    )

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    private class ScannerThreadFactory : ThreadFactory {
        private val group: ThreadGroup = System.getSecurityManager().let { securityManager ->
            if (securityManager != null) {
                securityManager.threadGroup!!
            } else {
                Thread.currentThread().threadGroup as ThreadGroup
            }
        }
        private val threadNumber = AtomicInteger(1)
        private val namePrefix = "scanner-tp-"

        override fun newThread(r: Runnable): Thread {
            // Threads are named scanner-tp-1, scanner-tp-2, and so on. They are non-daemon with
            // normal priority whatever the creating thread uses.
            val thread = Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0)
            if (thread.isDaemon) {
                thread.isDaemon = false
            }
            if (thread.priority != Thread.NORM_PRIORITY) {
                thread.priority = Thread.NORM_PRIORITY
            }
            return thread
        }
    }
}
