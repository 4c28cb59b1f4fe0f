// Stand-in for the cloud-config SDK's client (outside code; its config server is not rebuilt). It keeps
// what the builder is given; no config is fetched, so every config keeps the defaults the code names.
package com.heytap.nearx.tangramconfig

import android.content.Context
import com.heytap.common.LogLevel

class TangramConfigCtrl private constructor(
    val context: Context,
    val env: Env,
    val productId: String,
    val areaHost: DynamicAreaHost?,
    val defaultConfigs: List<Class<*>>
) {
    /**
     * The config interface's instance: each getter of an observable answers one that never emits,
     * as no config is fetched.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T =
        java.lang.reflect.Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, _ ->
            if (method.returnType == com.heytap.nearx.tangramconfig.observable.Observable::class.java) {
                com.heytap.nearx.tangramconfig.observable.Observable<Any>()
            } else {
                null
            }
        } as T

    class Builder {
        private var env = Env.RELEASE
        private var productId = ""
        private var areaHost: DynamicAreaHost? = null
        private val configs = ArrayList<Class<*>>()

        fun apiEnv(env: Env) = apply { this.env = env }

        fun productId(productId: String) = apply { this.productId = productId }

        fun logLevel(level: LogLevel) = this

        fun areaHost(host: DynamicAreaHost) = apply { areaHost = host }

        fun defaultConfigs(vararg classes: Class<*>) = apply { configs.addAll(classes) }

        fun build(context: Context) = TangramConfigCtrl(context, env, productId, areaHost, configs.toList())
    }
}
