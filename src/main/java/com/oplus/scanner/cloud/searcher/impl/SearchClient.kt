/*
 * Configures a CloudSearcher API client for BaseClient: the API class, the base URL and an
 * interceptor that rewrites the headers of every outgoing request before passing it on through
 * chain.proceed.
 */
package com.oplus.scanner.cloud.searcher.impl

import android.content.Context
import com.oplus.scanner.common.base.networks.client.BaseClient
import com.oplus.scanner.common.utils.PkgUtils
import java.util.UUID
import okhttp3.Interceptor

internal class SearchClient(private val context: Context) : BaseClient<CloudSearcher>(context) {
    override fun getCookieJar(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            // header() replaces any existing value of that name, so a Content-Type set by the
            // caller is overridden with form encoding.
            val newBuilder = request.newBuilder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            // A fresh UUID per request, so two calls never share an ouid value.
            val uuid = UUID.randomUUID().toString()
            val newRequest = newBuilder
                .header("ouid", uuid)
                .header("appVersion", PkgUtils.getAppVersionCode(context))
                .header("dataVersion", "99")
                .build()
            return@Interceptor chain.proceed(newRequest)
        }
    }

    override fun getApiClass(): Class<CloudSearcher> {
        return CloudSearcher::class.java
    }

    override fun getBaseUrl(): String {
        return "https://search-api.example/scan/"
    }

}
