/*
 * Stand-in: a text translation request of the AI translation service client.
 */
package com.oplus.rensalia.translation.request

class TextTranslateRequest {
    var requestId: String? = null
    var text: List<String> = emptyList()
    var source: String? = null
    var target: String? = null
}
