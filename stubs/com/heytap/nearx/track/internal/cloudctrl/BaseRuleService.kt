// Stand-in for the tracking SDK's base of its cloud rule services (outside code; no config server
// is reached): a cloud-controlled product whose config services come from its ServiceManager.
package com.heytap.nearx.track.internal.cloudctrl

import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseRuleService(productId: String, private val serviceManager: ServiceManager) :
    BaseControlService(productId) {

    fun <T> createService(service: Class<T>): T = serviceManager.create(service)

    /** The config services need no start-up here: their answers are the defaults. */
    fun ensureInitialized() = Unit

    companion object {
        val hotLoadServices = CopyOnWriteArrayList<BaseRuleService>()

        fun addCloudHotLoadConfig(service: BaseRuleService) {
            hotLoadServices.add(service)
        }
    }
}
