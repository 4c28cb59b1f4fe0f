package com.oplus.scanengine.router

import com.oplus.zxing.ParsedResultType

/**
 * ParsedResult in entity
 *
 */
data class ParsedResultEntity(
    var decodeContent: String,
    var routerType: ParsedResultType,
    var contentIntent: Int,
    var zoomOpen: Boolean,
    var routers: MutableList<ParsedResultEntity>? = null
)
