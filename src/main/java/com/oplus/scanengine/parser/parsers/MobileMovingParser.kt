/*
 * Recognizes a multi-line text meant for the APP_PKG_NAME package. It needs device support from
 * MetaDataUtils, at least three CRLF-separated lines and that package installed. The second line
 * must start with oplus_co_. The whole text is then returned as a MOBILE_MOVING result.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.MetaDataUtils
import com.oplus.scanengine.common.utils.Utils

class MobileMovingParser(var context: Context) : ResultParser() {

    private val TAG = "MobileMovingParser"
    private val APP_PKG_NAME = "com.coloros.backuprestore"


    override fun parse(theResult: QBarScanResult): ParsedResult? {
        LogUtils.d(TAG, "MobileMovingParser")
        if (!MetaDataUtils.isSupportMobileMoving(context)) {
            LogUtils.d(TAG, "is not SupportMobileMoving")
            return null
        }
        val text = theResult.mShowResult
        // The split is on CRLF only, so text with bare newlines stays one element and fails the
        // size check. For example, a\r\nb\r\nc gives three parts and passes.
        val infoList = text.split("\r\n")
        if (infoList.isNullOrEmpty() || infoList.size < 3) {
            LogUtils.e(TAG, "array is illegal ")
            return null
        }

        if (!Utils.isAppInstalled(context, APP_PKG_NAME)) {
            LogUtils.d(TAG, "MobileMoving is not install ")
            return null
        }
        try {
            if (infoList[1].startsWith("oplus_co_")) {
                return SimpleParsedResult(ParsedResultType.MOBILE_MOVING, text)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "parse fail: ${e.message} ")
        }
        return null
    }
}
