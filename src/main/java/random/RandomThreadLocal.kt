package random

import java.util.Random

/**
 * Holds one [Random] per thread, made on the thread's first [get].
 */
internal class RandomThreadLocal : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
