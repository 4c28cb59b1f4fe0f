package com.oplus.scanner.screentrans.business

import android.graphics.Bitmap

/**
 * What the screen translation controller asks of the model (ScreenTranslationModel), and the
 * callbacks the model answers with. Callbacks may arrive off the main thread.
 */
interface ScreenTranslationBridge {

    /** Translates the request's image on the device's toolbox or on the server. */
    fun translate(request: PresenterRequest)

    /** Recognises and translates the request's image on a worker thread. */
    fun translateInBackground(request: PresenterRequest)

    fun cancel()

    interface Callback {
        /** Text mode: the source and translated paragraphs, or nulls when there is no text. */
        fun onTextResult(request: PresenterRequest, source: String?, translation: String?)

        /** Render mode: the screen image with the translation drawn over its text. */
        fun onRenderResult(request: PresenterRequest, bitmap: Bitmap)

        /** The screen changed while translating, or the upload failed: translate again. */
        fun onRetryTranslate(request: PresenterRequest)

        fun onRequestError(request: PresenterRequest)

        fun onTranslateStop(request: PresenterRequest)

        /** [srcText] is the recognised text, when there was any. */
        fun onTranslateFail(request: PresenterRequest, srcText: String? = null)
    }
}
