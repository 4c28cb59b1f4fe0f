package com.coloros.ocrscanner.repository.network.base

/** Hears the answer to the request numbered [requestId]; it runs on the main thread. */
fun interface ResultCallback<T> {
    fun onResult(requestId: Int, result: NetworkResponse<T>)
}
