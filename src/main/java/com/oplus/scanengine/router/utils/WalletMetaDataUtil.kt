/*
 * Checks whether a wallet app is installed and whether it declares a supported integer under the
 * support_payment_from_outer metadata key. isSupport is the entry point: it calls walletInstalled,
 * then walletMetaDataSupport, which reads the value through getWalletMetaData. Both lookups try
 * APP_PKG_NAME first and fall back to WALLET_PACKAGE_NAME_BASE.
 */
package com.oplus.scanengine.router.utils

import android.content.Context

import com.oplus.scanengine.common.utils.LogUtils

/**
 * @Desc wallet metadata
 *
 **/
object WalletMetaDataUtil {

    private const val TAG = "WalletMetaDataUtil"

    const val APP_PKG_NAME = "com.finshell.wallet"
    private const val WALLET_PACKAGE_NAME_BASE = "com.heytap.tas"
    private const val WALLET_METADATA = "support_payment_from_outer"

    /**
     * Returns the full package's value if it is nonzero, otherwise the base package's value as it
     * is, so 0 means neither declared a nonzero value; e.g. full 0 and base 2 gives 2.
     */
    private fun getWalletMetaData(context: Context): Int {
        //优先从wallet全量拿，再从wallet基座去拿
        val walletAllSupport = AppConfig.getIntMetaData(
            context,
            APP_PKG_NAME,
            WALLET_METADATA
        )

        return if (walletAllSupport != 0) {
            LogUtils.d(TAG, "walletAll support")
            walletAllSupport
        } else {
            val walletBaseSupport = AppConfig.getIntMetaData(
                context,
                WALLET_PACKAGE_NAME_BASE,
                WALLET_METADATA
            )

            if (walletBaseSupport != 0) {
                LogUtils.d(TAG, "walletBase support")
                walletBaseSupport
            } else {
                LogUtils.d(TAG, "walletBase not support")
                walletBaseSupport
            }
        }
    }

    fun walletMetaDataSupport(context: Context): Boolean {
        val walletSupport = getWalletMetaData(context)
        // Only 1 and 2 count as support; 0 or any other value means unsupported.
        return walletSupport == 1 || walletSupport == 2
    }

    fun walletInstalled(context: Context): Boolean {
        if (AppConfig.isAppInstalled(context, APP_PKG_NAME)) {
            LogUtils.d(TAG, "walletAll is install")
            return true
        }

        val isWalletBaseInstalled = AppConfig.isAppInstalled(context, WALLET_PACKAGE_NAME_BASE)
        if (isWalletBaseInstalled) {
            LogUtils.d(TAG, "walletBase is install")
            return true
        }

        LogUtils.d(TAG, "walletBase is not install")
        return false
    }

    fun isSupport(context: Context): Boolean {
        // Installation and metadata are checked separately, so one package can satisfy the first
        // check and the other package the second.
        if (!walletInstalled(context)) {
            LogUtils.d(TAG, "wallet is not installed")
            return false
        }
        if (!walletMetaDataSupport(context)) {
            LogUtils.d(TAG, "wallet metadata not support")
            return false
        }

        LogUtils.d(TAG, "wallet is supported")
        return true
    }
}
