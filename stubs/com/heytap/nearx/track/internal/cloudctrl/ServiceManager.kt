// Stand-in for the cloud-config SDK's service factory as the tracking SDK uses it (outside code;
// no config server is reached): a config service's method answers an observable of its last
// argument, the default that the caller gives, as no newer config arrives.
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.cloudconfig.api.e_2
import com.heytap.nearx.cloudconfig.observable.Observable
import java.lang.reflect.Proxy

class ServiceManager(private val names: e_2, private val services: Array<Class<*>>) {

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        require(service in services) { "Unknown service ${service.simpleName}" }
        names.a(service)
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when (method.name) {
                "toString" -> service.simpleName
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                else -> Observable(args?.lastOrNull())
            }
        } as T
    }
}
