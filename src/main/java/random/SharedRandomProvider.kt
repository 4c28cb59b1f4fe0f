package random

import java.util.Random

/**
 * 通过 [RandomThreadLocal] 提供 [Random] 实例的 provider.
 *
 */
internal class SharedRandomProvider : RandomProvider() {
    private val holder = RandomThreadLocal()

    /**
     * Returns whatever instance the holder yields for the calling thread.
     */
    override fun getRandom(): Random {
        return holder.get()
    }
}
