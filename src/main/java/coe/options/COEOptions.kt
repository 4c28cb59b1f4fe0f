package coe.options

/**
 * vrsLevel is private, yet it still takes part in equals, hashCode, toString and copy.
 */
data class COEOptions(
    val caps: Int = 0,
    val renderThreadName: String? = null,
    private val vrsLevel: Int = 0
)
