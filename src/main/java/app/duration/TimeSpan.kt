package app.duration

/**
 * A time span packed into a single [Long]: nanoseconds for small values, milliseconds beyond them.
 */
@JvmInline
value class TimeSpan internal constructor(private val encoded: Long) : Comparable<TimeSpan> {

    /**
     * Get the raw value of the time span, converted to nanoseconds.
     *
     * If the duration exceeds a range of `-9_223_372_036_854` and `9_223_372_036_854` milliseconds, it will
     * saturate to [Long.MIN_VALUE] and [Long.MAX_VALUE].
     */
    fun toLong(): Long {
        // The low bit of encoded is the unit flag and the rest is the signed value, so this is the
        // count in whichever unit the flag names.
        val duration = rawValue(encoded)

        // Nanosecond values already fit in a Long and are returned unchanged.
        if (isInNanos(encoded)) {
            return duration
        }

        // 9_223_372_036_854 ms is 9_223_372_036_854_000_000 ns, still below Long.MAX_VALUE; one
        // millisecond more would overflow, so larger values saturate.
        if (duration > 9_223_372_036_854L) {
            return Long.MAX_VALUE
        }

        if (duration < -9_223_372_036_854L) {
            return Long.MIN_VALUE
        }

        return DurationConversions.millisToNanos(duration)
    }

    override fun compareTo(other: TimeSpan): Int {
        val thisValue = rawValue(encoded)
        val otherValue = rawValue(other.encoded)
        // Values in the same unit compare by their raw counts. checkRange rejects millisecond
        // values small enough to fit in nanoseconds, which keeps the cross-unit rule below valid.
        if (isInNanos(encoded) == isInNanos(other.encoded)) {
            return thisValue.compareTo(otherValue)
        }
        // A millisecond value always lies beyond the nanosecond range, so its sign decides the order.
        return if (isInNanos(encoded)) {
            if (otherValue < 0) 1 else -1
        } else {
            if (thisValue < 0) -1 else 1
        }
    }

    companion object {
        /** Time span of zero length */
        val ZERO = TimeSpan(checkRange(0L))

        /**
         * Time span of infinitely long duration
         */
        val INFINITE = DurationConversions.create(Long.MAX_VALUE shr 1)
        val NEG_INFINITE = DurationConversions.create(-(Long.MAX_VALUE shr 1))

        /**
         * Checks run only while DurationAssertions is enabled; otherwise the value comes back as
         * it was given. Nanoseconds must stay within ±4_611_686_018_426_999_999. Milliseconds must
         * fit in 62 bits and lie beyond ±4_611_686_018_426, because up to there they fit in
         * nanoseconds and must be stored that way.
         */
        internal fun checkRange(value: Long): Long {
            if (DurationAssertions.isEnabled()) {
                if (isInNanos(value)) {
                    val duration = rawValue(value)
                    if (duration !in -4_611_686_018_426_999_999L..4_611_686_018_426_999_999L) {
                        throw AssertionError("${rawValue(value)} ns is out of nanoseconds range")
                    }
                } else {
                    val duration = rawValue(value)
                    if (duration !in -4_611_686_018_427_387_903L..4_611_686_018_427_387_903L) {
                        throw AssertionError("${rawValue(value)} ms is out of milliseconds range")
                    }
                    if (duration in -4_611_686_018_426L..4_611_686_018_426L) {
                        throw AssertionError("${rawValue(value)} ms is denormalized")
                    }
                }
            }
            return value
        }

        private fun rawValue(value: Long): Long {
            // An arithmetic shift keeps the sign and drops the unit flag.
            return value shr 1
        }

        private fun isInNanos(value: Long): Boolean {
            // Take least significant bit.
            // If LSB is set, duration is stored in milliseconds
            return (value.toInt() and 0b1) == 0
        }
    }
}
