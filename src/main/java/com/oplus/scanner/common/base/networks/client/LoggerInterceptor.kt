package com.oplus.scanner.common.base.networks.client

import com.oplus.scanner.common.utils.LogUtils2
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request's method and URL and its response's code and time. */
class LoggerInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        LogUtils2.logDebug(TAG, "--> ${request.method} ${request.url}")
        val response = chain.proceed(request)
        LogUtils2.logDebug(TAG, "<-- ${response.code} ${request.url} (${System.currentTimeMillis() - start} ms)")
        return response
    }

    private companion object {
        private const val TAG = "LoggerInterceptor"
    }
}
