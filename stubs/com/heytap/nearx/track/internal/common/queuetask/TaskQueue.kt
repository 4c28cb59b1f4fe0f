// Stand-in for the tracking SDK's serial task queue (outside code): tasks run one after another on
// one worker thread; a task lets the next one start when it calls finish(), which may be later,
// from a callback.
package com.heytap.nearx.track.internal.common.queuetask

import java.util.ArrayDeque
import java.util.concurrent.Executors

class TaskQueue {
    abstract class Task : Runnable {
        internal var queue: TaskQueue? = null

        fun finish() {
            queue?.next()
        }
    }

    private val tasks = ArrayDeque<Task>()
    private var running = false

    @Synchronized
    fun enqueue(task: Task) {
        task.queue = this
        tasks.add(task)
        if (!running) next()
    }

    @Synchronized
    private fun next() {
        val task = tasks.poll()
        running = task != null
        task?.let { worker.execute(it) }
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor { Thread(it, "track_queue").apply { isDaemon = true } }
    }
}
