package app.duration

/** TimeSpan checks its packed values only when the JVM runs with assertions on (-ea). */
internal object DurationAssertions {
    fun isEnabled(): Boolean = TimeSpan::class.java.desiredAssertionStatus()
}
