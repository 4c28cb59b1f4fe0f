package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.AppConfig
import java.net.URLEncoder

/**
 * 进入钱包
 */
class WalletRouter : IRouter<RouterData> {

    /**
     * Reads the metadata from the full wallet package first and falls back to the base package,
     * returning the first non-zero value; when both give 0 it returns 0. For example, 0 from the
     * full app and 2 from the base package yields 2.
     */
    private fun getWalletMetaData(context: Context): Int {
        val walletAll = AppConfig.getIntMetaData(context, APP_PKG_NAME, WALLET_METADATA)

        if(walletAll != 0) {
            LogUtils.d(TAG, "walletAll support")
            return walletAll
        }

        val walletBase = AppConfig.getIntMetaData(context, WALLET_PACKAGE_NAME_BASE, WALLET_METADATA)
        if(walletBase != 0) {
            LogUtils.d(TAG, "walletBase support")
            return walletBase
        }

        LogUtils.d(TAG, "walletBase not support")
        return walletBase
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        runCatching {
            LogUtils.d(TAG, "start route")
            val walletInstalled = walletInstalled(context)
            if (!walletInstalled) {
                LogUtils.d(TAG, "wallet is not installed")
                callback?.onFail(Throwable("$TAG - wallet is not installed"), APP_PKG_NAME)
                return
            } else {
                val walletSupport = walletMetaDataSupport(context)
                if(!walletSupport) {
                    LogUtils.d(TAG, "wallet metadata not support")
                    callback?.onFail(Exception("$TAG - wallet metadata not support"), APP_PKG_NAME)
                    return
                }
            }
            // The display result is URL-encoded so its characters survive as the value of the url
            // query parameter; for example, a space becomes + and & becomes %26.
            val walletParam = WALLET_SCHEME + URLEncoder.encode(entity.displayResult)

            val uri = Uri.parse(walletParam)
            if (walletInstalled) {
                // onSuccess is sent before startActivity; if the start throws, onFailure below
                // also sends onFail, so a caller can receive both.
                callback?.onSuccess(APP_PKG_NAME)

                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)

                ReportManager.reportRouter(context, entity, APP_PKG_NAME)
                LogUtils.d(TAG, "jump to wallet")
            }
        }.onFailure {
            LogUtils.e(TAG, "jump to wallet error: ${it.message}")
            callback?.onFail(Exception("$TAG - jump to wallet error"), APP_PKG_NAME)
        }
    }

    /**
     * True when either the full wallet package or the base package is installed, checked in that
     * order.
     */
    fun walletInstalled(context: Context):Boolean {
        val walletAll = AppConfig.isAppInstalled(context, APP_PKG_NAME)
        if (walletAll) {
            LogUtils.d(TAG, "walletAll is install")
            return walletAll
        }

        val walletBase = AppConfig.isAppInstalled(context, WALLET_PACKAGE_NAME_BASE)
        if(walletBase) {
            LogUtils.d(TAG, "walletBase is install")
            return walletBase
        }

        LogUtils.d(TAG, "walletBase is not install")
        return walletBase
    }

    fun walletMetaDataSupport(context: Context): Boolean {
        // Only the values 1 and 2 pass, and any other value, including 0, fails. When the first
        // read is not 1, the metadata is read a second time for the comparison with 2.
        if (getWalletMetaData(context) == 1 ||
            getWalletMetaData(context) == 2) {
            return true
        }
        return false
    }


    companion object {
        private const val TAG = "UnionPayRouter"
        private const val WALLET_PACKAGE_NAME_BASE = "com.heytap.tas"
        private const val WALLET_SCHEME = "wallet://fintech/bank/paymentFromOutSide?url="
        private const val WALLET_METADATA = "support_payment_from_outer"
        const val APP_PKG_NAME = "com.finshell.wallet"

        const val URI = "https://qr.95516.com"
    }
}
