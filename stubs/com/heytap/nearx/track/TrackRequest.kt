// Stand-in for the tracking SDK's request record (outside code): what a network adapter sends.
package com.heytap.nearx.track

class TrackRequest(
    val url: String,
    val method: String = "GET",
    val headers: Map<String, String> = emptyMap(),
    val queries: Map<String, String> = emptyMap(),
    val body: Any? = null,
    val bodyFunc: ((Any) -> ByteArray?)? = null,
    val tags: Map<String, Any> = emptyMap()
)
