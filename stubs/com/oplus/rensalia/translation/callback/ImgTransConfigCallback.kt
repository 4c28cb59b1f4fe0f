/*
 * Stand-in: a callback type of the AI translation service client (see TextRecognizeHelper).
 */
package com.oplus.rensalia.translation.callback

interface ImgTransConfigCallback {
    fun onError(code: Int, msg: String?)
    fun onSuccess(data: String)
}
