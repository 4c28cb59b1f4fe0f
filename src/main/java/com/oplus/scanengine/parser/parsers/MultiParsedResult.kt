/*
 * Groups several UrlParsedResults for the same scanned text under the MULTI type. Its display text
 * is that scanned text. toParsedData converts every router, in list order, into UrlParseData and
 * bundles them into a MultiParseData.
 */
package com.oplus.scanengine.parser.parsers

import com.oplus.scanengine.common.data.MultiParseData
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.utils.LogUtils

class MultiParsedResult(text: String, routers: ArrayList<UrlParsedResult>)
    : ParsedResult(ParsedResultType.MULTI) {

    private var text: String = text
    /**
     * Public and mutable, so toParsedData uses whichever list is assigned when it runs.
     */
    var routers: ArrayList<UrlParsedResult> = routers

    override fun getDisplayResult(): String {
        return text
    }

    override fun toParsedData(): ParseData {
        LogUtils.d("ParsedResult","MultiParserResult -> toParsedData")
        val list = ArrayList<UrlParseData>()
        routers.forEach {
            list.add(it.toParsedData())
        }
        return MultiParseData(getType(), displayResult, parsedImg, list)
    }
}
