/*
 * Stand-in for the on-device AI translation service client (text and photo translation, speech
 * over a websocket). That service is a system component that can't be had here, so this client
 * connects to nothing: initialising reports that the service is not available, every request is
 * answered with an error, and no text, image or audio is ever produced.
 */
package com.oplus.rensalia.translation

import android.content.Context
import com.oplus.rensalia.translation.callback.Callback
import com.oplus.rensalia.translation.callback.ITranslateConfig
import com.oplus.rensalia.translation.callback.ImgTransConfigCallback
import com.oplus.rensalia.translation.callback.PhotoTranslateCallback
import com.oplus.rensalia.translation.callback.TextTranslateCallback
import com.oplus.rensalia.translation.callback.TtsWebsocketCallback
import com.oplus.rensalia.translation.callback.WsTtsInitStatusCallback
import com.oplus.rensalia.translation.model.OdinWebsocketBaseRsp
import com.oplus.rensalia.translation.request.ImgTransConfigRequest
import com.oplus.rensalia.translation.request.PhotoTranslateRequest
import com.oplus.rensalia.translation.request.TextTranslateRequest
import com.oplus.rensalia.translation.request.WsTtsRequest

object TextRecognizeHelper {
    /** Error code of every answer: the service is not on this device. */
    const val SERVICE_UNAVAILABLE = -1
    private const val MESSAGE = "ai translation service not available"

    /** Cancels a photo translation; nothing runs, so nothing to cancel. */
    @JvmStatic
    fun b(requestId: String) = Unit

    /** Photo translation. */
    @JvmStatic
    fun c(request: PhotoTranslateRequest, callback: PhotoTranslateCallback) =
        callback.onError(SERVICE_UNAVAILABLE, MESSAGE)

    /** Text translation. */
    @JvmStatic
    fun d(request: TextTranslateRequest, callback: TextTranslateCallback) =
        callback.onError(SERVICE_UNAVAILABLE, MESSAGE)

    /** The service's language configuration. */
    @JvmStatic
    fun e(context: Context, request: ImgTransConfigRequest, callback: ImgTransConfigCallback) =
        callback.onError(SERVICE_UNAVAILABLE, MESSAGE)

    /** Speech initialisation status: "0", not initialised. */
    @JvmStatic
    fun g(callback: WsTtsInitStatusCallback) = callback.onStatus("0")

    /** Service initialisation. */
    @JvmStatic
    fun h(context: Context, config: ITranslateConfig, callback: Callback) = callback.onError(MESSAGE)

    /** Speech websocket initialisation. */
    @JvmStatic
    fun i(context: Context, callback: TtsWebsocketCallback) =
        callback.onResponse(OdinWebsocketBaseRsp(SERVICE_UNAVAILABLE, MESSAGE, ""))

    /** Starts speech for a text; without a connection no audio follows. */
    @JvmStatic
    fun j(request: WsTtsRequest) = Unit

    /** Stops speech of a request. */
    @JvmStatic
    fun k(channel: String, requestId: String) = Unit
}
