package app.net.eventstream

/** A running event-stream request (what EventSourceFactory hands out): cancel() ends it. */
typealias StreamCall = okhttp3.sse.EventSource
