/*
 * Claims http-prefixed scans whose host contains one of four fixed host strings, returning a
 * MICROSOFT simple result with the raw text. It only does so when the APP_PKG_NAME package is
 * installed. That check runs before any URI parsing, so without the app every such link falls
 * through. Exceptions are logged and, like non-matching hosts, end in null.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import android.net.Uri
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.Utils
import java.util.Locale

class MicrosoftParser(var context: Context) : ResultParser() {

    companion object {
        const val TAG = "MicrosoftParser"
        const val MICROSOFT_KEY1 = "dcg-df.microsoft.com"
        const val MICROSOFT_KEY2 = "dcg-beta.microsoft.com"
        const val MICROSOFT_KEY3 = "dcg.microsoft.com"
        const val MICROSOFT_KEY4 = "yourpc.page.link"
        const val APP_PKG_NAME = "com.microsoft.appmanager"
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {

        val text = theResult.mShowResult
        LogUtils.d(TAG, "parse theResult: ${theResult.decodeImg}")
        val httpStr: String = text.lowercase(Locale.ROOT)
        if (httpStr.startsWith("http")) {

            try {
                if (!Utils.isAppInstalled(context, APP_PKG_NAME)) {
                    LogUtils.d(TAG, "microsoft is not install ")
                    return null
                }
                val parseUri = Uri.parse(text)
                if (parseUri != null) {
                    if (parseUri.getHost() == null) {
                        return null
                    }
                    LogUtils.d(TAG, "start MicrosoftParser ${parseUri.getHost()}")
                    val uHost = parseUri.getHost()
                    // The check uses contains, not equals, so longer hosts that embed a key also
                    // match, e.g. x.dcg.microsoft.com. The comparison is case-sensitive.
                    if (uHost!!.contains(MICROSOFT_KEY1) || uHost.contains(MICROSOFT_KEY2)
                        || uHost.contains(MICROSOFT_KEY3) || uHost.contains(MICROSOFT_KEY4)) {
                        return SimpleParsedResult(ParsedResultType.MICROSOFT,
                            theResult.mShowResult)
                    }
                } else {
                    return null
                }
            } catch (e: Exception) {
                // After logging, execution reaches the final return, so a failure still yields
                // null.
                LogUtils.e(TAG, "parse fail: ${e.message} ")
            }
        }
        return null
    }
}
