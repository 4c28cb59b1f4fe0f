/*
 * Stand-in: a callback type of the AI translation service client (see TextRecognizeHelper).
 */
package com.oplus.rensalia.translation.callback

interface Callback {
    fun onError(msg: String?)
    fun onSuccess()
}
