/*
 * Wraps a Router as a parse result: toQRouter passes the router's fields into a new QRouter, and
 * toParsedData hands that QRouter on as UrlParseData with the display text, image and isBack flag.
 */
package com.oplus.scanengine.parser.parsers

import android.graphics.Bitmap
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QRouter
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.db.data.Router

class UrlParsedResult private constructor(type: ParsedResultType, private val displayText: String, val urlInfo: QRouter) : ParsedResult(type) {
    companion object {
        private const val TAG = "UrlParsedResult"
        fun toQRouter(type: ParsedResultType, text: String, parsedImg: Bitmap?, router: Router)
                : UrlParsedResult {
            val qRouter = QRouter(router.type, router.packageName, router.appVersion,
                router.activityName, router.widgets, router.params, router.schemeUrl, router.paramsArray)
            // parsedImg is set after construction because the constructor takes no image.
            return UrlParsedResult(type, text, qRouter).apply { this.parsedImg = parsedImg }
        }
    }

    override fun getDisplayResult(): String {
        return displayText
    }

    override fun toParsedData(): UrlParseData {
        LogUtils.d(TAG, "UrlParsedResult -> toParsedData parsedImg: $parsedImg")
        // isBack is set explicitly because the UrlParseData constructor does not take it.
        return UrlParseData(type, displayResult, parsedImg, urlInfo).apply {  this.isBack = this@UrlParsedResult.isBack }
    }
}
