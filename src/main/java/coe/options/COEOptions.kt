package coe.options

/**
 * vrsLevel is private, yet it still takes part in equals, hashCode, toString and copy.
 * tag names the engine's user.
 */
data class COEOptions(
    val caps: Int = 0,
    val renderThreadName: String? = null,
    private val vrsLevel: Int = 0,
    val tag: String? = null
)

/** The name the scan views use for the same options. */
typealias CoeOptions = COEOptions
