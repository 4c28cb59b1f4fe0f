/*
 * Holds one decoded scan result with its type, optional image and raw byte entity, and turns it
 * into a short label for display. getDescription maps the type to a fixed localized string, or
 * pulls a network name, phone text or host out of the raw text, then shortens whatever it got.
 * Subclasses add routing data and may override getDescription.
 */
package com.oplus.scanengine.common.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.scanengine.common.utils.LogUtils
import resources.StringRes
import java.net.URI

open class ParseData @JvmOverloads constructor(
    var type: ParsedResultType,
    var displayResult: String,
    var parsedImg: Bitmap?,
    var entity: ByteArrayEntity? = null,
    var isBack: Boolean = false,
    var codeCount: Int = 1

) {
    var originNv21: ByteArrayEntity? = null
    var scanResultRect: Rect? = null  //扫描到的二维码区域Rect

    open fun getDescription(context: Context): String = parsedResultTypToDescription(type,context,displayResult)

    /**
     * Types not listed keep the raw text, and every branch, including the empty one, still passes
     * through adjustDisplayResult.
     */
    private fun parsedResultTypToDescription(type: ParsedResultType,context: Context,displayResult: String): String {
        var description: String = displayResult
        when (type) {
            ParsedResultType.WECHAT -> description = context.getString(StringRes.wechat)
            ParsedResultType.ALIPAY -> description = context.getString(StringRes.alipay)
            ParsedResultType.TAOBAO -> description = context.getString(StringRes.taobao)
            ParsedResultType.DOUYIN -> description = context.getString(StringRes.douyin)
            ParsedResultType.MEITUAN -> description = context.getString(StringRes.meituan)
            ParsedResultType.JINGDONG -> description = context.getString(StringRes.jingdong)
            ParsedResultType.PINDUODUO -> description = context.getString(StringRes.pinduoduo)
            ParsedResultType.UNIONPAY -> description = context.getString(StringRes.unionpay)
            ParsedResultType.QQ -> description = context.getString(StringRes.qq)
            ParsedResultType.WIFI -> description = getNameFromWifi(description)
            ParsedResultType.ADDRESSBOOK -> description = getNameFromAddressBook(description)
            ParsedResultType.URI -> description = getDomainFromURI(description)
            ParsedResultType.INSECURITY -> description = context.getString(StringRes.insecurity)
            ParsedResultType.UPI -> description = context.getString(StringRes.upi)
            else -> {}
        }
        description = adjustDisplayResult(description)
        return description
    }

    /**
     * 截取前19个字符，后面追加"..."
     */
    private fun adjustDisplayResult(displayResult: String): String {
        val trimDisplayResult = displayResult.trim()
        // The length test uses the trimmed text, but a short result is returned untrimmed; a
        // 25-character trimmed text becomes 19 characters plus "...", 22 in all.
        if (trimDisplayResult.length < 21) return displayResult
        return trimDisplayResult.substring(0, 19) + "..."
    }

    private fun getDomainFromURI(displayResult: String): String {
        try {
            val url = URI(displayResult).getHost()
            return url
        } catch (e: Exception) {
            LogUtils.e("ParseData", "getDomainFromURI error: ${e.message}")
            return ""
        }
    }

    private fun getNameFromWifi(displayResult: String): String {
        val wifiPrefix = "WIFI:S:"
        var start = 0
        start = displayResult.indexOf(wifiPrefix, start)

        // A missing prefix leaves start at -1, which the range check below rejects; otherwise end
        // is the first ";" after it. For "WIFI:S:Home;T:WPA;;" start is 0, end is 11 and the
        // result is "Home".
        val end = displayResult.indexOf(";", start)
        return if (start in 0..<end && end < displayResult.length) {
            displayResult.substring(start + wifiPrefix.length, end)
        } else {
            return ""
        }
    }

    private fun getNameFromAddressBook(displayResult: String): String {
        val addressPrefix = "TEL:"
        var startPos = 0
        startPos = displayResult.indexOf(addressPrefix, startPos)

        // Same scheme for the text after "TEL:". In "MECARD:N:Li;TEL:123;;" startPos is 12 and end
        // is 19, giving "123"; with no prefix or no following ";" the result is an empty string.
        val end = displayResult.indexOf(";", startPos)
        return if (startPos in 0..<end && end < displayResult.length) {
            displayResult.substring(startPos + addressPrefix.length, end)
        } else {
            return ""
        }
    }

    override fun toString(): String {
        // Width and height print as null when there is no bitmap.
        return "type: $type, displayResult: $displayResult, width: ${parsedImg?.width}, height: ${parsedImg?.height}, isBack: $isBack, entity: $entity"
    }

}
