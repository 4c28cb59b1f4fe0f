/*
 * Stand-in: a callback type of the AI translation service client (see TextRecognizeHelper).
 */
package com.oplus.rensalia.translation.callback

interface WsTtsInitStatusCallback {
    fun onStatus(status: String)
}
