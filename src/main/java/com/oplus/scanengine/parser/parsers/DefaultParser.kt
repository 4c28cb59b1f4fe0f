/*
 * Fallback parser that picks its strategy from GlobalConfig.defaultType on every call.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.settings.GlobalConfig
import com.oplus.scanengine.common.utils.LogUtils

class DefaultParser(var context: Context) : ResultParser() {
    companion object {
        private const val TAG: String = "DefaultParser"
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {
        LogUtils.d(TAG, "parse()")
        // Type 1 delegates to a new DefaultWXParser, which returns null when no router is stored.
        // Any other value returns a URI result of the raw text.
        if (GlobalConfig.defaultType == 1) {
            val defaultWxParser = DefaultWXParser(context)
            return defaultWxParser.parse(theResult)
        } else {
            return URIParsedResult(theResult.mShowResult, null)
        }
    }
}
