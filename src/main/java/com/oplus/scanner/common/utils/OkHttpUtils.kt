/*
 * Opens a server-sent-event stream over an HTTP POST and relays each listener event to a
 * StreamCallback. Every call carries the caller's id, and events and failures also carry the tag.
 * All streams share one lazily built client, and the returned EventSource is the caller's handle
 * for cancelling the stream.
 */
package com.oplus.scanner.common.utils

import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.util.concurrent.TimeUnit

object OkHttpUtils {
    private const val TAG = "OkHttpUtils"

    interface StreamCallback {
        fun onEvent(data: String, id: String?, tag: String?)
        fun onOpen(id: String?)
        fun onClosed(id: String?)
        fun onFailure(
            responseCode: Int?,
            responseBody: String?,
            id: String?,
            errorMessage: String?,
            tag: String?
        )
    }

    /**
     * Built on the first postStream and shared by every stream, so these timeouts and the 15 s
     * ping interval hold for all of them.
     */
    private val streamOkClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .pingInterval(15, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun postStream(
        address: String,
        headers: Headers,
        body: RequestBody,
        callback: StreamCallback?,
        id: String?,
        tag: String?,
    ): EventSource {
        val request = Request.Builder()
            .url(address)
            .headers(headers)
            .post(body)
            .build()
        // The request goes out as soon as the source is created, and the callbacks then arrive on
        // OkHttp's threads, not the caller's.
        return EventSources.createFactory(streamOkClient)
            .newEventSource(request, object : EventSourceListener() {
                override fun onOpen(eventSource: EventSource, response: Response) {
                    callback?.onOpen(id)
                }

                override fun onEvent(
                    eventSource: EventSource,
                    eventId: String?,
                    type: String?,
                    data: String
                ) {
                    // The server's event id and type are dropped; callers see only the data plus
                    // their own id and tag.
                    callback?.onEvent(data, id, tag)
                }

                override fun onClosed(eventSource: EventSource) {
                    callback?.onClosed(id)
                }

                override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                    // response is null when the failure came before any HTTP response, such as a
                    // connect error. In that case the code and body are null and only the
                    // throwable's message is passed on.
                    val responseBody = response?.body?.string()
                    val responseCode = response?.code
                    val errorMessage = t?.message
                    LogUtils2.logError(
                        TAG,
                        "onFailure responseCode=$responseCode ,errorMessage=$errorMessage ,responseBody=$responseBody"
                    )
                    callback?.onFailure(response?.code, responseBody, id, t?.message, tag)
                }
            })
    }
}
