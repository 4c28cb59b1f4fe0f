/*
 * Forwards start and stop calls to one registered ModeSwitchListener; calls made before any
 * registration do nothing.
 */
package usage.status

object UsageStatusManager {
    private var usageStatusImpl: ModeSwitchListener? = null

    @JvmStatic
    fun stopUsage() {
        usageStatusImpl?.stopUsage()
    }

    @JvmStatic
    fun setUsageStatusImpl(usageStatusInterfaceImpl: ModeSwitchListener) {
        usageStatusImpl = usageStatusInterfaceImpl
    }

    @JvmStatic
    fun startUsage() {
        usageStatusImpl?.startUsage()
    }
}
