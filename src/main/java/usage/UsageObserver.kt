package usage

/**
 * Told by UsageObservable when the scanner starts being used (first beginUse) and when the last use ends.
 */
interface UsageObserver {
    fun beginUse()

    fun endUse()
}
