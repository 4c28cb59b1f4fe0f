/*
 * Checks a URL against a fixed set of allowed hosts.
 */
package com.oplus.scanengine.common.data

import java.net.URL

object UrlWhiteList {

    private val allowedDomains = setOf(
        "alpha.example",
        "beta.example",
        "gamma.example",
        "delta.example",
        "epsilon.example"
        // 可继续添加
    )

    fun isDomainAllowed(urlString: String): Boolean {
        return try {
            val host = URL(urlString).host.lowercase()
            allowedDomains.contains(host)
        } catch (e: Throwable) {
            false
        }
    }
}
