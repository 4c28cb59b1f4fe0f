/*
 * Reads and requests the user's authorization for one fixed feature key through PermissionChecker.
 * isLoggedIn counts only a state code of 1 as granted. login starts the request with the
 * application context and reports the outcome through the optional AuthorizeCallback: later from
 * the listener, or at once when the request call itself returns false.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import authcallback.AuthorizeListener
import rensalia.callback.PermissionChecker

object AccountManager {

    private const val TAG = "AccountManager"

    private const val OCR_FEATURE = "multi_object_detection"

    /**
     * 判断用户是否已经同意过授权
     */
    @JvmStatic
    fun isLoggedIn(context: Context): Boolean {
        val checkResult = PermissionChecker.checkState(context, OCR_FEATURE)
        LogUtils2.logDebug(TAG, "check login state = $checkResult")
        // 1 表示已授权
        return checkResult == 1
    }

    /**
     * 拉起用户协议授权页
     *
     * 用户同意: [AuthorizeCallback.onAuthorizeResult] true
     * 用户取消或拉起失败： [AuthorizeCallback.onAuthorizeResult] false
     */
    @JvmStatic
    fun login(context: Context, callback: AuthorizeCallback?) {
        LogUtils2.logDebug(TAG, "loginIn startAuthorizeGuide")
        // The returned flag only says whether the authorization page could be launched; the user's
        // actual answer arrives later through onSuccess or onFail.
        val res = PermissionChecker.requestAuthorize(
            context.applicationContext,
            OCR_FEATURE,
            object : AuthorizeListener {
                override fun onFail(errorCode: Int) {
                    LogUtils2.logDebug(TAG, "onFail, errorCode:$errorCode")
                    callback?.onAuthorizeResult(false)
                }

                override fun onSuccess() {
                    LogUtils2.logDebug(TAG, "onSuccess")
                    callback?.onAuthorizeResult(true)
                }
            }
        )
        LogUtils2.logDebug(TAG, "startAuthorizeGuide success:$res")
        // A failed launch is reported as false right away. With a null callback the caller learns
        // nothing either way.
        if (!res) {
            callback?.onAuthorizeResult(false)
        }
    }

    /**
     * 授权结果的回调
     */
    interface AuthorizeCallback {
        fun onAuthorizeResult(success: Boolean)
    }
}
