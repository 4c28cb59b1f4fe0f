/*
 * Sends one track request over HTTP and turns the reply into a TrackResponse, using one of two
 * adapters chosen by getNetworkAdapter. Both adapters append the query map to the URL, copy the
 * headers, encode a POST body through the request's bodyFunc, and join repeated header values into
 * one string. The OkHttp adapter runs the call on the shared client from OkHttpClientManager,
 * while the other opens an HttpsURLConnection itself. A rejected URL or an exception caught during
 * the call comes back as a TrackResponse with an error code and the exception message.
 */
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.extension.getLogger
import com.heytap.nearx.track.internal.extension.toStackTraceString
import com.heytap.nearx.track.internal.extension.w
import com.heytap.nearx.track.internal.upload.net.OkHttpClientManager
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object NetworkAdapterHelper {

    /**
     * Selects the adapter in getNetworkAdapter, where true picks the OkHttp one; getNetworkAdapter
     * is its only reader.
     */
    private var isSupportOkhttp = true

    /**
     * 默认的网络适配器（优先使用）
     */
    private val OKHTTP_DEFAULT = object : NetworkAdapter {
        override fun sendRequest(trackRequest: TrackRequest): TrackResponse {
            var firstElement = "?"
            val builder = Request.Builder()
            val url: URL
            try {
                var requestUrl = trackRequest.url
                if (requestUrl.contains("?")) {
                    firstElement = "&"
                }
                for (key in trackRequest.queries.keys) {
                    requestUrl += "$firstElement$key=${trackRequest.queries[key]}"
                    firstElement = "&"
                }
                url = URL(requestUrl)
            } catch (e: MalformedURLException) {
                getLogger().d("URLError", "sendRequest error " + e.toStackTraceString())
                // A URL that the URL constructor rejects gets code 1000, an empty header map and
                // an empty body, before any request is built.
                return TrackResponse(
                    1000,
                    e.message ?: "",
                    mutableMapOf(),
                    { ByteArray(0) },
                    { 0 },
                    trackRequest.tags
                )
            }
            for (key in trackRequest.headers.keys) {
                // A header whose value is null is sent with an empty string value.
                builder.addHeader(key, trackRequest.headers[key] ?: "")
            }
            "requestUrl=[$url]".w("RequestNet_OKHttp")
            val newRequest = if (trackRequest.method == "POST") {
                val requestBody = trackRequest.body
                // The body is encoded only when both the body and bodyFunc are present. Otherwise
                // encode stays null, post is skipped, and the request goes out with the builder's
                // default GET method.
                val encode = if (null != requestBody && null != trackRequest.bodyFunc) {
                    trackRequest.bodyFunc.invoke(requestBody)
                } else null
                builder.url(url)
                    .apply {
                        if (encode != null) {
                            // With a null media type, the body carries the bytes but sets no
                            // Content-Type of its own.
                            post(RequestBody.create(null, encode))
                        }
                    }
                    .build()
            } else {
                builder.url(url).get().build()
            }
            return try {
                val okHttpClient = OkHttpClientManager.instance.okhttpClient
                val response: Response = okHttpClient.newCall(newRequest).execute()
                // The whole body is read into memory here; contentLength is the length the server
                // declared, which OkHttp gives as -1 when it is unknown.
                val body = response.body?.bytes()
                val contentLength = response.body?.contentLength()
                val responseCode = response.code
                val message = response.message
                val headers = response.headers
                val headersMultimap = headers.toMultimap()
                val tempMap = mutableMapOf<String, List<String>>()
                // Header names with an empty value list are dropped, and each remaining list is
                // joined with ", ", so two Set-Cookie values a and b become "a, b".
                for ((key, value) in headersMultimap) {
                    if (!value.isNullOrEmpty()) {
                        tempMap[key] = value
                    }
                }
                val resultMap =
                    tempMap.map { it.key to it.value.joinToString() }.toMap()

                TrackResponse(
                    responseCode,
                    message,
                    resultMap,
                    { body },
                    { contentLength ?: 0 },
                    trackRequest.tags
                )
            } catch (e: Exception) {
                // Any exception from the call, such as a timeout or a failed connection, becomes
                // HTTP 400 with the exception message, or "" when there is none.
                getLogger().d("TAPHTTP_DEFAULT_NetworkAdapter", "Request error " + e.toStackTraceString())
                var errorMessage = ""
                e.message?.run {
                    errorMessage = this
                }
                TrackResponse(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    errorMessage,
                    mutableMapOf(),
                    { ByteArray(0) },
                    { 0 },
                    trackRequest.tags
                )
            }
        }
    }

    /**
     * 备用的第二个网络请求方案
     */
    private val HTTP_CONNECTION_DEFAULT = object : NetworkAdapter {
        override fun sendRequest(trackRequest: TrackRequest): TrackResponse {
            var firstElement = "?"
            return try {
                // A TLS context initialised with null managers uses the platform's default key and
                // trust managers. Setting its factory as the default affects every
                // HttpsURLConnection opened afterwards in the process, not only this one.
                val sc: SSLContext = SSLContext.getInstance("TLS")
                sc.init(null, null, null)
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
                var requestUrl = trackRequest.url
                if (requestUrl.contains("?")) firstElement = "&"
                for (key in trackRequest.queries.keys) {
                    requestUrl += "$firstElement$key=${trackRequest.queries[key]}"
                    firstElement = "&"
                }
                val url = URL(requestUrl)
                val isPost = trackRequest.method == "POST"
                // Because of this cast, a plain http URL throws ClassCastException, which the
                // outer catch turns into a 400 response.
                val urlConnection = (url.openConnection() as HttpsURLConnection).apply {
                    requestMethod = trackRequest.method
                    if (isPost) {
                        doOutput = true
                        doInput = true
                    }
                    val headers = trackRequest.headers
                    for (key in headers.keys) {
                        setRequestProperty(key, headers[key])
                    }
                }
                "requestUrl=[$url]".w("RequestNet_HttpConnection")
                // For POST, the encoded body is written to the connection's output stream after
                // connect, and that stream is closed before the response code is read.
                urlConnection.connect()
                if (isPost) {
                    val requestBody = trackRequest.body
                    if (null != requestBody) {
                        val encode: ByteArray? =
                            trackRequest.bodyFunc?.invoke(requestBody)
                        if (null != encode) {
                            val outputStream = DataOutputStream(urlConnection.outputStream)
                            outputStream.write(encode)
                            outputStream.flush()
                            outputStream.close()
                        }
                    }
                }
                // Only code 200 reads the normal input stream; every other code reads errorStream,
                // which can be null, and then the read below fails and the body stays null.
                val inputStream =
                    if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        urlConnection.inputStream
                    } else {
                        urlConnection.errorStream
                    }
                val response = try {
                    inputStream.readBytes()
                } catch (e1: Throwable) {
                    // a failed read closes the stream quietly and leaves the body empty
                    runCatching { inputStream?.close() }
                    null
                }
                // After a successful read the stream is closed here, since the failure path
                // already closed it in the catch.
                if (response != null) {
                    inputStream?.close()
                }

                val responseCode = urlConnection.responseCode
                val responseMessage = urlConnection.responseMessage
                val headerFields = urlConnection.headerFields
                // HttpURLConnection reports the status line under a null key, so that entry and
                // any empty value list are dropped; the remaining lists are joined with ", ".
                val resultsMap =
                    headerFields.filter {
                        it.key != null && !it.value.isNullOrEmpty()
                    }.map { it.key!! to it.value.joinToString() }.toMap()
                TrackResponse(
                    responseCode,
                    responseMessage,
                    resultsMap,
                    { response },
                    { urlConnection.contentLength.toLong() },
                    trackRequest.tags
                )
            } catch (e: Exception) {
                getLogger().d("TAPHTTP_DEFAULT_NetworkAdapter", "Request error " + e.toStackTraceString())
                var errorMessage = ""
                e.message?.run {
                    errorMessage = this
                }
                TrackResponse(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    errorMessage,
                    mutableMapOf(),
                    { ByteArray(0) },
                    { 0 },
                    trackRequest.tags
                )
            }
        }
    }

    @JvmStatic
    fun getNetworkAdapter(): NetworkAdapter {
        return if (isSupportOkhttp) OKHTTP_DEFAULT else HTTP_CONNECTION_DEFAULT
    }

}
