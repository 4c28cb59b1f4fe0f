/*
 * Request holding a requestId, empty by default, and an extend map, null by default.
 */
package com.oplus.rensalia.translation.request

class ImgTransConfigRequest {
    var requestId: String = ""

    // 预留扩展字段
    var extend: Map<String, Any>? = null
}
