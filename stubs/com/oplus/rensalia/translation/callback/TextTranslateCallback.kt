/*
 * Stand-in: a callback type of the AI translation service client (see TextRecognizeHelper).
 */
package com.oplus.rensalia.translation.callback

import com.oplus.rensalia.translation.model.TextTranslateData

interface TextTranslateCallback {
    fun onError(code: Int, msg: String?)
    fun onSuccess(requestId: String, data: List<TextTranslateData>, status: Int)
}
