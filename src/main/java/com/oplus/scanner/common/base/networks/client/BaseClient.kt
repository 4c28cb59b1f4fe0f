/*
 * Builds one Retrofit API proxy per client from values a subclass supplies: base URL, API
 * interface, an interceptor and a timeout. The proxy is created lazily on the first getApi call.
 * The abstract getters are therefore read at that point, not in the constructor, and later changes
 * to what they return have no effect.
 */
package com.oplus.scanner.common.base.networks.client

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

import android.content.Context

import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Interceptor

import retrofit2.Retrofit

abstract class BaseClient<T>(context: Context) {
    //获取真正使用的内容
    abstract fun getApiClass(): Class<T>

    //获取cookieJar
    abstract fun getCookieJar(): Interceptor

    //设置基础服务接口
    abstract fun getBaseUrl(): String

    /**
     * 超时时间设置为10s
     */
    open fun getTimeoutSeconds(): Long = 10


    /**
     * Read and write timeouts follow getTimeoutSeconds, but the connect timeout stays at 10
     * seconds even when a subclass overrides it. The getCookieJar interceptor runs on every call.
     */
    private val _retrofitApi by lazy {
        // Retrofit uses the first factory that supplies a converter. SearchBodyConverterFactory
        // supplies one for every request body, so GsonConverterFactory handles only what it leaves.
        Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .addConverterFactory(SearchBodyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(
                OkHttpClient.Builder()
                    .readTimeout(getTimeoutSeconds(), TimeUnit.SECONDS)
                    .writeTimeout(getTimeoutSeconds(), TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(getCookieJar())
                    .build()
            )
            .build()
            .create(getApiClass())
    }

    fun getApi(): T = _retrofitApi
}
