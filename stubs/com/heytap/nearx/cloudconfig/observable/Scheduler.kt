// Stand-in for the cloud-config SDK's schedulers (outside code), under the short names its callers
// use: f.b() delivers on a background thread, f.d() on the main thread.
package com.heytap.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

class Scheduler private constructor(private val run: (Runnable) -> Unit) {

    fun execute(task: Runnable) = run(task)

    companion object f {
        private val background = Scheduler(Executors.newSingleThreadExecutor {
            Thread(it, "cloudconfig").apply { isDaemon = true }
        }::execute)
        private val main = Scheduler { Handler(Looper.getMainLooper()).post(it) }

        fun b(): Scheduler = background

        fun d(): Scheduler = main
    }
}
