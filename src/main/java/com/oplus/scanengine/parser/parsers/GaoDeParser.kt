/*
 * Turns a scanned short link into an app scheme route. It handles only text that starts with http
 * (any case) and whose host equals the short-link host, ignoring case. The link is followed
 * through HttpHelper's GET redirects, and the first DIRECT_REGEX match is taken from the final
 * URL. That match goes into a Router for APP_PKG_NAME, which is wrapped as a NET_SCHEME result.
 * Any other case, an empty match, or a thrown exception returns null.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.db.data.Router
import com.oplus.scanengine.http.HttpHelper
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class GaoDeParser(var context: Context) : ResultParser() {

    companion object {
        const val TAG = "GaoDeParser"
        const val host = "surl.amap.com"
        const val APP_PKG_NAME = "com.autonavi.minimap"
        const val DIRECT_REGEX = "(?<=(schema=))amapuri://.*"
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {
        val text = theResult.mShowResult
        // The lowercase copy is used only for the prefix test; the original text is what gets
        // parsed and followed.
        val httpStr: String = text.lowercase(Locale.ROOT)
        if (httpStr.startsWith("http")) {
            try {
                val parseUri = Uri.parse(text)
                if (parseUri != null) {
                    if (parseUri.getHost() == null) {
                        return null
                    }
                    val uHost = parseUri.getHost()
                    // Only the short-link host itself is accepted, ignoring case.
                    if (uHost!!.equals(host, ignoreCase = true)) {
                        // This network request runs on the calling thread, and any exception it
                        // throws is caught below and turned into null.
                        val reUrl = HttpHelper.getInstance().getRedirectsUrlByGet(text)
                        val pattern: Pattern = Pattern.compile(DIRECT_REGEX)
                        val matcher: Matcher = pattern.matcher(reUrl)
                        var schemeUrl = ""
                        while (matcher.find()) {
                            schemeUrl = matcher.group()
                            if (!TextUtils.isEmpty(schemeUrl)) {
                                break
                            }
                        }
                        if (schemeUrl.isEmpty()) {
                            return null
                        }
                        LogUtils.d(TAG, "schemeUrl $schemeUrl")
                        val router = Router(0, 3, APP_PKG_NAME, 1, "", "",
                            schemeUrl, "")
                        return UrlParsedResult.toQRouter(
                            ParsedResultType.NET_SCHEME, text, theResult.decodeImg,
                            router
                        )
                    } else {
                        return null
                    }
                } else {
                    return null
                }
            } catch (e :Exception) {
                LogUtils.e(TAG, "parse fail: ${e.message} ")
                return null
            }
        } else {
            return null
        }
    }
}
