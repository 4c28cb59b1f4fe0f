/*
 * Same shape as ImgTransConfigRequest: a requestId, empty by default, and a nullable extend map.
 */
package com.oplus.rensalia.translation.request

class OfflinePackageRequest {
    // 请求唯一id
    var requestId: String = ""

    // 预留扩展字段
    var extend: Map<String, Any>? = null
}
