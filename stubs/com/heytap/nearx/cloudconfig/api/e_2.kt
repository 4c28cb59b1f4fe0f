// Stand-in for the cloud-config SDK's config-name provider under the short name e_2 that its
// callers use (outside code): answers the config name and version of a config service class.
package com.heytap.nearx.cloudconfig.api

interface e_2 {
    fun a(service: Class<*>): Pair<String, Int>
}
