/*
 * Holds a typed result whose display text is fixed at construction, along with a diff code and an
 * applet name; toParsedData copies these, the type and the parsed image into a ComplexParseData.
 */
package com.oplus.scanengine.parser.parsers

import com.oplus.scanengine.common.data.ComplexParseData
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.utils.LogUtils

open class ComplexParsedResult(type: ParsedResultType, text: String, val diff: Int = 0,var appletName: String = "")
    : ParsedResult(type) {

    private var text: String = text

    override fun getDisplayResult(): String {
        return text
    }

    override fun toParsedData(): ParseData {
        LogUtils.d("ParsedResult","ComplexParsedResult -> toParsedData")
        return ComplexParseData(getType(), displayResult, parsedImg, diff,appletName)
    }
}
