package app.duration

/** Builds and converts the packed values of [TimeSpan]. */
internal object DurationConversions {
    fun millisToNanos(millis: Long): Long = millis * 1_000_000L

    /** A span of [millis] milliseconds: the value shifted up one bit, with the low (unit) bit set. */
    fun create(millis: Long): TimeSpan = TimeSpan(TimeSpan.checkRange((millis shl 1) + 1))
}
