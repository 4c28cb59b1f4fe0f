/*
 * Mutable request holding requestId and channel, both defaulting to empty strings.
 */
package com.oplus.rensalia.translation.request

class EndTtsRequest {
    var requestId: String = ""
    var channel: String = ""
}
