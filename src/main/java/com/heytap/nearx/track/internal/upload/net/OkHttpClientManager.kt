/*
 * Builds one shared OkHttp client whose connect, read and write timeouts all use the request
 * timeout from SDKConfigService, and which sends every request through an interceptor. The
 * interceptor adds a header listing the version of each registered cloud-control product as
 * comma-separated name:version pairs. When the response carries that same header, it parses the
 * pairs and tells each matching product its new version.
 */
package com.heytap.nearx.track.internal.upload.net

import com.heytap.nearx.track.internal.cloudctrl.BaseControlService
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.extension.getTrackLogger
import com.heytap.nearx.track.internal.extension.toStackTraceString
import com.heytap.nearx.track.internal.extension.w
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Description: Okhttp实例管理类，减少重复对象创建
 */
class OkHttpClientManager {


    val okhttpClient: OkHttpClient
    /**
     * Read once, in milliseconds, when the singleton is built, so later config changes do not
     * reach the client; it must stay declared above the init block, or it would still be 0 when
     * the builder reads it.
     */
    private val cwrTimeout = SDKConfigService.instance.getRequestTimeout()

    companion object {
        // Created on first access and then reused, so every caller shares one client and its
        // connection pool.
        val instance: OkHttpClientManager by lazy { OkHttpClientManager() }
    }

    init {

        okhttpClient = OkHttpClient.Builder()
                .connectTimeout(cwrTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(cwrTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(cwrTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(CloudCtrlUpdateInterceptor())
                .build()
    }


    private class CloudCtrlUpdateInterceptor : Interceptor {
        companion object {
            private const val TAG = "CloudCtrlUpdateInterceptor"
            private const val CLOUD_CONFIG_VER = "TAP-APP-CONF-VER"
        }

        /**
         * 组装版本号AppVersion:100,APPVersion:90
         */
        private fun getCloudConfigVersions(): String {
            // Keyed by product name, so if two products report the same name only the last version
            // is kept; for example, versions 100 and 90 become "AppVersion:100,APPVersion:90", and
            // an empty product map gives an empty string.
            val cloudConfigVersionMap = mutableMapOf<String, String>()
            val cloudConfigMap = BaseControlService.productMap
            cloudConfigMap.values.forEach { item ->
                item.getProductVersion().let {
                    cloudConfigVersionMap[it.first] = it.second.toString()
                }
            }

            val confList = arrayListOf<String>()
            cloudConfigVersionMap.entries.forEach { entry ->
                confList.add("${entry.key}:${entry.value}")
            }
            return confList.joinToString(",")

        }

        //update配置版本号
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val cloudConfigVerValues = getCloudConfigVersions()

            val request = chain.request()
            val builder = request.newBuilder()

            // header() replaces any value the caller already set for this name instead of adding a
            // second one.
            builder.header(CLOUD_CONFIG_VER, cloudConfigVerValues)

            val realRequest = builder.build()
            val response = chain.proceed(realRequest)
            response.header(CLOUD_CONFIG_VER)?.let {
                ("gateway exists update, result=[" + it + "]").w("GatewayUpdate")

                it.split(",").forEach { item ->
                    val confList = item.split(":")
                    // Entries without a colon are skipped, and a version that is not a number
                    // becomes 0, so "A:x" notifies A with 0; names not found in productMap are
                    // ignored.
                    if (confList.size >= 2) {
                        val configName = confList.first()
                        val version = confList[1].toIntOrNull() ?: 0

                        // A failure in one product's update is only logged, so the remaining
                        // entries are still processed and the response is still returned.
                        try {
                            BaseControlService.productMap[configName]?.notifyProductUpdated(version)
                        } catch (throwable: Throwable) {
                            getTrackLogger().d(TAG, "Throwable error=[${throwable.toStackTraceString()}]")
                        }
                    }
                }
            }

            return response
        }
    }
}
