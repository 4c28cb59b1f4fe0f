// Stand-in for the tracking SDK's base of its cloud-controlled products (outside code; no config
// server is reached): each product has a name and version, and hears of a newer version that a
// gateway response names.
package com.heytap.nearx.track.internal.cloudctrl

import java.util.concurrent.ConcurrentHashMap

abstract class BaseControlService(private val productId: String) {

    private var version = 0

    init {
        productMap[productId] = this
    }

    fun getProductVersion(): Pair<String, Int> = productId to version

    open fun notifyProductUpdated(version: Int) {
        this.version = version
    }

    companion object {
        val productMap = ConcurrentHashMap<String, BaseControlService>()
    }
}
