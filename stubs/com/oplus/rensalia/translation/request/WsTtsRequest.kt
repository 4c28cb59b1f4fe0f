/*
 * Stand-in: a speech request of the AI translation service client's websocket.
 */
package com.oplus.rensalia.translation.request

class WsTtsRequest {
    var requestId: String? = null
    var channel: String? = null
    var content: String? = null
    var language: String? = null
    var format: String? = null
    var speedGrade: String? = null
}
