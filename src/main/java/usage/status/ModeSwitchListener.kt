package usage.status

/**
 * The part that UsageStatusManager hands startUsage/stopUsage to.
 */
interface ModeSwitchListener {
    fun startUsage()

    fun stopUsage()
}
