// Stand-in for the tracking SDK's response record (outside code): what a network adapter answers.
package com.heytap.nearx.track

class TrackResponse(
    val code: Int,
    val message: String,
    val headers: Map<String, String>,
    private val bodyFunction: () -> ByteArray?,
    private val contentLengthFunction: () -> Long,
    val tags: Map<String, Any>
) {
    val body: ByteArray? get() = bodyFunction()

    val contentLength: Long get() = contentLengthFunction()
}
