package com.oplus.scanengine.parser.parsers

import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import java.util.Locale

class HttpResultParser() : ResultParser() {

    companion object {

        const val TAG: String = "HttpResultParser"
        const val HTTP: String = "http://"
        const val HTTPS: String = "https://"
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {
        LogUtils.i(TAG, "theResult.mShowResult ${theResult.mShowResult}")
        val currentResult: String = theResult.mShowResult.lowercase(Locale.ROOT)
        // The prefix check ignores case, but the original text is passed on so the case of the
        // path and query is kept.
        if (currentResult.startsWith(HTTP) || currentResult.startsWith(HTTPS)) {
            return URIParsedResult(theResult.mShowResult, null)
        }
        return null
    }
}
