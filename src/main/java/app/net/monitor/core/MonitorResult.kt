package app.net.monitor.core

/** What a monitored call took: its address and the time of each phase that ran, in milliseconds. */
data class MonitorResult(
    val url: String,
    val dnsMillis: Long,
    val connectMillis: Long,
    val totalMillis: Long
)
