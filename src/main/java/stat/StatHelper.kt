package stat

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the engine's statistics events by id (e.g. 22: an activity started through the system
 * bridge).
 */
object StatHelper {
    private val counts = ConcurrentHashMap<Int, AtomicInteger>()

    @JvmStatic
    fun record(id: Int) {
        counts.getOrPut(id) { AtomicInteger() }.incrementAndGet()
    }
}
