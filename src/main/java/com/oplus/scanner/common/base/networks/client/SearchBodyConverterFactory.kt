/*
 * Retrofit converter factory that turns request bodies into raw bytes taken from an
 * ImageSearchBody.
 */
package com.oplus.scanner.common.base.networks.client

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Converter
import retrofit2.Retrofit

class SearchBodyConverterFactory : Converter.Factory() {
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody> = SearchBodyConverter()

    private class SearchBodyConverter : Converter<ImageSearchBody, RequestBody> {
        // Sends the bytes in compressedBytes unchanged and with no content type, or an empty body
        // when they are null.
        override fun convert(value: ImageSearchBody): RequestBody =
            (value.compressedBytes ?: ByteArray(0)).toRequestBody()
    }
}
