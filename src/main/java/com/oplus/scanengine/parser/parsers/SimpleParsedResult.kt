/*
 * Holds a ParsedResultType and a fixed string, which getDisplayResult returns unchanged.
 */
package com.oplus.scanengine.parser.parsers

import com.oplus.scanengine.common.data.ParsedResultType

class SimpleParsedResult(type: ParsedResultType, private var displayResult: String) : ParsedResult(type) {

    override fun getDisplayResult(): String {
        return displayResult
    }
}
