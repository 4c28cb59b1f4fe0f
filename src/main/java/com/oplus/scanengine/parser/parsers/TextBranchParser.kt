/*
 * Chooses the result for plain scanned text from GlobalConfig.textDirectBrowser, which is read on
 * every call.
 */
package com.oplus.scanengine.parser.parsers

import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.settings.GlobalConfig

/**
 *文本是否直接跳转处理
 */
object TextBranchParser {
    /**
     * barcode类型文本
     */
    fun parseBarcode(text: String): ParsedResult {
        // When the flag is set, barcode text and normal text both become the same CAMERA_TEXT
        // result.
        return if (GlobalConfig.textDirectBrowser) {
            TextParsedResult(ParsedResultType.CAMERA_TEXT,text,null)
        } else {
            SimpleParsedResult(ParsedResultType.BARCODE, text)
        }
    }

    /**
     * 正常文本类型
     */
    fun parseText(text: String): ParsedResult {
        // Unlike parseBarcode, the unset case still returns a TextParsedResult.
        return if (GlobalConfig.textDirectBrowser) {
            TextParsedResult(ParsedResultType.CAMERA_TEXT,text,null)
        } else {
            TextParsedResult(text, null)
        }
    }
}
