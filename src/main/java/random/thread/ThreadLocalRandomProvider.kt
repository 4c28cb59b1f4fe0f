/*
 * Draws every number from the calling thread's ThreadLocalRandom, so no generator is shared
 * between threads. Ranges include from and exclude until, and throw IllegalArgumentException
 * unless from < until.
 */
package random.thread

import random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * 基于 [ThreadLocalRandom] 的 [RandomProvider] 实现.
 *
 */
internal class ThreadLocalRandomProvider : RandomProvider() {

    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)


    override fun nextLong(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)

    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
