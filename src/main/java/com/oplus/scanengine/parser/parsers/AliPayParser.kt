/*
 * Recognizes scanned text that matches one of three fixed patterns and wraps it as an ALIPAY
 * complex result. The result carries the diff code (0, 1 or 2) that the pattern table assigns. For
 * the third pattern, the display text becomes the fixed id from findAppletId. Unmatched text
 * yields null so other parsers can try.
 */
package com.oplus.scanengine.parser.parsers

import android.util.ArrayMap
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import java.util.regex.Pattern

class AliPayParser : ResultParser() {

    /**
     * Maps each regex to its diff code. ArrayMap iterates in key-hash order, not insertion order,
     * so the patterns are tried in no set sequence. Matching ignores case and must cover the whole
     * text.
     */
    private val conditions = ArrayMap<String, Int>(5).apply {
        put("^https?://c3x\\.me/(.*)(\\?.*)?$", 0)
        put("^https?://qr\\.alipay\\.com/(.*)(\\?.*)?$", 1)
        put("^SCQRJKMC.*", 2)
    }

    private fun findAppletId(pattern: String): String? {
        when (pattern) {
            "^SCQRJKMC.*" -> return "2021002116662889"
        }
        return null
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {
        val text = theResult.mShowResult
        for (pattern in conditions.keys) {
            if (Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text).matches()) {
                var diff = conditions[pattern] ?: 0
                // A code-1 text that contains the login marker is returned with code 0 instead.
                if (diff == 1 && text.contains("authcenter_qrcode_login")) {
                    LogUtils.d("ResultParser", "qrcode login, scan")
                    diff = 0
                }
                var displayText = text
                if (diff == 2) {
                    displayText = findAppletId(pattern) ?: text
                }
                return ComplexParsedResult(ParsedResultType.ALIPAY, displayText, diff)
            }
        }
        return null
    }

}
