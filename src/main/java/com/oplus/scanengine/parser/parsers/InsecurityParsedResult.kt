/*
 * Carries a result type, an insecurity type string and display text; toParsedData copies all three
 * plus the parsed image into an InsecurityParseData.
 */
package com.oplus.scanengine.parser.parsers

import com.oplus.scanengine.common.data.InsecurityParseData
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.ParsedResultType

class InsecurityParsedResult(type: ParsedResultType,
                             var insecurityType: String,
                             private var displayResult: String) : ParsedResult(type) {

    override fun getDisplayResult(): String {
        return displayResult
    }

    override fun toParsedData(): ParseData {
        return InsecurityParseData(getType(), displayResult, parsedImg, insecurityType)
    }
}
