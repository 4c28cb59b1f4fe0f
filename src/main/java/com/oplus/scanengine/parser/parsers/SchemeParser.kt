/*
 * Recognises scanned text by how it begins. parse walks APPLET_LIST, a fixed list of name, applet
 * ID and prefix entries, and returns a ComplexParsedResult of type ALIPAY for the first entry
 * whose prefix starts the text. If no entry matches, text starting with ICBC_QR becomes a
 * SimpleParsedResult of type ICBC, and anything else gives null.
 */
package com.oplus.scanengine.parser.parsers

import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils

class SchemeParser : ResultParser() {

    companion object {
        /**
         * 各省市健康码二维码前缀
         */
        // 四川健康码
        private const val PREFIX_QR_SICHUAN_JKM = "SCQRJKMC"

        // 重庆健康码
        private const val PREFIX_QR_CHONGQING_JKM = "placeID="

        // 北京健康码
        private const val PREFIX_OR_BEIJING_JKM = "687331254731d616c1cf3674f"

        /**
         * 各小程序名称
         */
        // 四川健康码
        private const val NAME_SICHUAN_JKM = "SICHUAN_JKM"

        // 重庆健康码
        private const val NAME_CHONGQING_JKM = "CHONGQING_JKM"

        // 北京健康码
        private const val NAME_BEIJING_JKM = "BEIJING_JKM"

        // 工行二维码匹配
        private const val ICBC_QR = "<Q><X>"

        /**
         * 各小程序ID
         */
        //四川健康码
        private const val APP_ID_SICHUAN_JKM = "YOUR_SICHUAN_JKM_APP_ID"

        //重庆健康码
        private const val APP_ID_CHONGQING_JKM = "YOUR_CHONGQING_JKM_APP_ID"

        // 北京健康码
        private const val APP_ID_BEIJING_JKM = "YOUR_BEIJING_JKM_APP_ID"

        /**
         * List order sets priority because parse returns on the first match. The CHONGQING prefix
         * "placeID=" is plain text, so any text beginning with it matches that entry.
         */
        val APPLET_LIST = arrayListOf(
            AppletBean(NAME_SICHUAN_JKM, APP_ID_SICHUAN_JKM, PREFIX_QR_SICHUAN_JKM),
            AppletBean(NAME_CHONGQING_JKM, APP_ID_CHONGQING_JKM, PREFIX_QR_CHONGQING_JKM),
            AppletBean(NAME_BEIJING_JKM, APP_ID_BEIJING_JKM, PREFIX_OR_BEIJING_JKM)
        )
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {
        LogUtils.i("SchemeParser", "theResult.mShowResult ${theResult.mShowResult}")
        APPLET_LIST.forEach {
            //如果是支付宝内嵌的小程序二维码，提供直接唤起的快捷方式
            if (theResult.mShowResult.startsWith(it.qrPrefix)) {
                // The result carries the entry's applet ID and name, not the scanned text.
                return ComplexParsedResult(ParsedResultType.ALIPAY, it.appletId, 2, it.name)
            }
        }
        //支持工行二维码
        if (theResult.mShowResult.startsWith(ICBC_QR)) {
            return SimpleParsedResult(ParsedResultType.ICBC, theResult.mShowResult)
        } else {
            return null
        }
    }

    /**
     * 各小程序相关信息
     */
    data class AppletBean (
        val name: String,
        val appletId: String,
        val qrPrefix: String
    )
}
