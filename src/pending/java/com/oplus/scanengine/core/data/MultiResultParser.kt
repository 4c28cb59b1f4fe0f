/*
 * Bundles several parsed results into one MULTI-typed result that displays a single given text.
 */
package com.oplus.scanengine.core.data

import com.oplus.zxing.ParsedResult
import com.oplus.zxing.ParsedResultType

class MultiResultParser(private val text: String, private val routers: List<ParsedResult>, var fromType: ParsedResultType = ParsedResultType.NONE) :
    ParsedResult(ParsedResultType.MULTI) {
    override fun getDisplayResult(): String {
        return text
    }

    /**
     * Returns the very list passed to the constructor, not a copy.
     */
    fun getRoutersList(): List<ParsedResult> {
        return routers
    }
}
