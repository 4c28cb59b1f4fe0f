/*
 * Open, mutable request settings: an id, a timeout defaulting to 30000, and an optional extension
 * map.
 */
package net.rentarex

open class RequestConfig {
    var requestId: String = ""
    var timeout: Int = 30000
    var extension: Map<String, Any?>? = null
}
