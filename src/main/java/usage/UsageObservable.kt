/*
 * Counts nested beginUse and endUse calls and notifies weakly held observers only when use starts
 * (count goes from 0 to 1) or ends (back to 0).
 */
package usage

import com.oplus.scanner.common.utils.LogUtils2
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

object UsageObservable {

    // In case of multi thread call.
    private val useCount = AtomicInteger()
    /**
     * Cleared references stay in the list and are skipped during dispatch.
     */
    private val observers = ArrayList<WeakReference<UsageObserver>>()

    private fun dispatchStart() {
        LogUtils2.logDebug("UsageObservable", "on start use")
        observers.forEach {
            it.get()?.beginUse()
        }
    }

    private fun dispatchEnd() {
        LogUtils2.logDebug("UsageObservable", "on end use")
        observers.forEach {
            it.get()?.endUse()
        }
    }

    fun beginUse() {
        if (useCount.incrementAndGet() == 1) {
            dispatchStart()
        }
    }

    fun addObserver(observer: UsageObserver) {
        observers.add(WeakReference(observer))
    }

    fun endUse() {
        // For begin, begin, end, end, only the last end dispatches. An extra end drops the count
        // to -1, so the next beginUse dispatches nothing.
        if (useCount.decrementAndGet() == 0) {
            dispatchEnd()
        }
    }


}
