package scheduler

import com.oplus.scanner.common.utils.ThreadUtils
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** Rx schedulers of the UI: main() runs its work on the main thread. */
object UiSchedulers {
    private val mainScheduler: Scheduler by lazy { Schedulers.from { ThreadUtils.postToMain(it) } }

    @JvmStatic
    fun main(): Scheduler = mainScheduler
}
