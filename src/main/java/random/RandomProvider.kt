package random

import java.util.Random

/**
 * A [kotlin.random.Random] whose bits come from the [java.util.Random] that [getRandom] yields.
 */
internal abstract class RandomProvider : kotlin.random.Random() {
    abstract fun getRandom(): Random

    override fun nextBits(bitCount: Int): Int =
        getRandom().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
