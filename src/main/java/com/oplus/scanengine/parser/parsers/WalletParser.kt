/*
 * Recognises scanned text that starts with a fixed payment URI prefix. It returns a UNIONPAY
 * result only when either of two wallet packages is installed and either one reports support
 * metadata of 1 or 2. parse checks installation first and metadata second, and returns null if any
 * check fails or the prefix differs.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.Utils
import java.util.Locale

class WalletParser(var context: Context): ResultParser() {
    /**
     * Returns the first non-zero support_payment_from_outer value, checking the two packages in
     * order; 0 means neither reports one.
     */
    private fun getWalletMetaData(context: Context): Int {
        var data = Utils.getIntMetaData(context, "com.finshell.wallet", "support_payment_from_outer")
        if (data != 0) {
            LogUtils.d(TAG, "walletAll support")
            return data
        }
        data = Utils.getIntMetaData(context, "com.heytap.tas", "support_payment_from_outer")
        if (data != 0) {
            LogUtils.d(TAG, "walletBase support")
            return data
        }
        LogUtils.d(TAG, "walletBase not support")
        return data

    }

    /**
     * True if either package is installed, checking the same two packages in the same order.
     */
    private fun walletInstalled(context: Context): Boolean {
        var isInstalled = Utils.isAppInstalled(context, "com.finshell.wallet")
        if (isInstalled) {
            LogUtils.d(TAG, "walletAll is install")
            return isInstalled
        }
        isInstalled = Utils.isAppInstalled(context, "com.heytap.tas")
        if (isInstalled) {
            LogUtils.d(TAG, "walletBase is install")
            return isInstalled
        }
        LogUtils.d(TAG, "walletBase is not install")
        return isInstalled
    }

    private fun walletMetaDataSupport(context: Context): Boolean {
        // Only the values 1 and 2 count as support; 0 or any other value rejects.
        return getWalletMetaData(context) == 1 || getWalletMetaData(context) == 2
    }

    override fun parse(theResult: QBarScanResult): ParsedResult? {
        LogUtils.d(TAG, "theResult.mShowResult " + theResult.mShowResult)
        // The prefix test uses a Locale.ROOT lowercase copy so differences in case still match,
        // while the result keeps the original text.
        val result: String = theResult.mShowResult.lowercase(Locale.ROOT)
        if (result.startsWith(UNION_PAY_URI)) {
            if (!walletInstalled(context)) {
                return null
            }
            if (!walletMetaDataSupport(context)) {
                return null
            }
            return SimpleParsedResult(ParsedResultType.UNIONPAY, theResult.mShowResult)
        }
        return null
    }

    companion object {
        const val TAG = "WalletParser"
        private const val APP_PKG_NAME = "com.finshell.wallet"
        private const val WALLET_PACKAGE_NAME_BASE = "com.heytap.tas"
        private const val WALLET_METADATA = "support_payment_from_outer"
        private const val UNION_PAY_URI = "https://qr.95516.com"
    }
}
