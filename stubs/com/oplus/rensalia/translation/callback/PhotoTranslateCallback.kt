/*
 * Stand-in: a callback type of the AI translation service client (see TextRecognizeHelper).
 */
package com.oplus.rensalia.translation.callback

import com.oplus.rensalia.translation.model.PhotoTranslateResult

interface PhotoTranslateCallback {
    fun onError(errorCode: Int, errorString: String?)
    fun onTranslated(result: PhotoTranslateResult)
}
