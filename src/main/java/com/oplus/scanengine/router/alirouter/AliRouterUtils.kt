/*
 * Decides whether the Alipay inside service can route a scanned code and, when an app is missing,
 * offers to open its store page. isAliSupportCode sends the same request as
 * AliRouter.routerAlipayResult but turns a null reply or a failed call into false. tryJumpMarket
 * maps one of four market links to a dialog title and a package name, then shows a confirm dialog
 * whose buttons answer through the callback and ReportManager. isAliInstalled is a separate
 * package lookup.
 */
package com.oplus.scanengine.router.alirouter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ContextThemeWrapper

import androidx.annotation.UiThread

import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model
import com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum
import com.alipay.android.phone.inside.service.InsideOperationService
import com.garberex.appcompat.theme.a_2
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.ui
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.R
import com.oplus.scanengine.router.ReportManager

import org.json.JSONException
import org.json.JSONObject

import dialog.DialogBuilder

import java.util.HashMap

/**
 * AliPay support code check
 * @see com.oplus.scanengine.router.alirouter.AliRouter
 */
object AliRouterUtils {
    const val TAG = "AliRouterUtils"

    /**
     * tryJumpMarket compares the four links below by exact string; any other link gets title -1
     * and an empty package name.
     */
    const val ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    const val ALIPAY_DEEP_LINK_WX = "market://details?id=com.tencent.mm"
    const val ALIPAY_DEEP_LINK_DY = "market://details?id=com.ss.android.ugc.aweme"
    const val ALIPAY_DEEP_LINK_TB = "market://details?id=com.taobao.taobao"
    const val ALIPAY_DEEP_LINK_ZFB = "market://details?id=com.eg.android.AlipayGphone"

    @Suppress("TooGenericExceptionThrown")
    fun isAliInstalled(context: Context): Boolean {
        // getPackageInfo throws when the package is unknown; MATCH_UNINSTALLED_PACKAGES also
        // counts a package that was removed but kept its data, so that case returns true.
        try {
            context.packageManager.getPackageInfo(ALIPAY_PACKAGE_NAME, PackageManager.MATCH_UNINSTALLED_PACKAGES)
        } catch (t: Throwable) {
            LogUtils.e(TAG, "getPackageInfo failed:${t.message}")
            return false
        }
        return true
    }

    /**
     * Returns true unconditionally, so the guard in isAliSupportCode always lets the request
     * through.
     */
    fun isAliRouterExist(): Boolean {
        return true
    }

    @Throws(JSONException::class)
    fun isAliSupportCode(context: Context, content: String, isQrcode: Boolean): Boolean {
        if (isAliRouterExist()) {
            // AlipayCode params Model
            val params = ScanCodeV2Model()
            params.setCode(content)
            params.setTimeout(2000)
            params.setUseInsideMode(true)
            params.setRouteDirectly(false)
            params.setCodeType(if (isQrcode) CodeTypeEnum.QRCODE else CodeTypeEnum.BARCODE)
            // AlipayCode operation Result
            val operationResult = try {
                InsideOperationService.getInstance().startAction(context.applicationContext, params)
                    ?: return false
            } catch (e: Exception) {
                LogUtils.e(TAG, "getAlipayResult Exception:$e")
                return false
            }
            LogUtils.d(TAG, " operationResult = ${operationResult.toJsonString()}")
            // Get JsonString
            val objectResult = JSONObject(operationResult.toJsonString())
            val resultString = objectResult.optString("result")
            val result = JSONObject(resultString)
            // Missing keys read as false or 0, so the code counts as routable only when the reply
            // explicitly has success and routeSupport true and routeHasRisk false.
            val isAliRoute = AliRouter.AliPayResult(
                result.optBoolean("success"),
                result.optInt("resultCode"),
                result.optBoolean("routeHasRisk"),
                result.optBoolean("routeSupport")
            ).isRouteSuccess()
            if (isAliRoute) {
                LogUtils.d(TAG, "ali support route")
                return true
            }
        }
        return false
    }

    @UiThread
    fun tryJumpMarket(appLink: String, context: Context, callback: IResultRouterCallback?) {
        // The dialog is built from this wrapper, so it takes the transparent theme rather than the
        // caller's own.
        val newContext = ContextThemeWrapper(context, R.style.theme_activity_transparent)
        a_2.i().b(newContext)
        // Title and package come from the same link, so a link matched here is matched in the next
        // when as well.
        val titleId = when (appLink) {
            ALIPAY_DEEP_LINK_WX -> {
                R.string.need_install_wx
            }
            ALIPAY_DEEP_LINK_DY -> {
                R.string.need_install_dy
            }
            ALIPAY_DEEP_LINK_TB -> {
                R.string.need_install_tb
            }
            ALIPAY_DEEP_LINK_ZFB -> {
                R.string.need_install_ali
            }
            else -> {
                -1
            }
        }
        val toPackage = when (appLink) {
            ALIPAY_DEEP_LINK_WX -> {
                "com.tencent.mm"
            }
            ALIPAY_DEEP_LINK_DY -> {
                "com.ss.android.ugc.aweme"
            }
            ALIPAY_DEEP_LINK_TB -> {
                "com.taobao.taobao"
            }
            ALIPAY_DEEP_LINK_ZFB -> {
                ALIPAY_PACKAGE_NAME
            }
            else -> {
                ""
            }
        }
        ui {
            val dialog =
                DialogBuilder(newContext)
                    .setTitle(titleId)
                    .setPositiveButton(R.string.agree_download) { _, _ ->
                        LogUtils.d(TAG, "click download button")
                        // The success callback receives the Alipay package name whichever link was
                        // shown.
                        callback?.onSuccess(ALIPAY_PACKAGE_NAME)
                        val deepLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(appLink))
                        // NEW_TASK lets startActivity work when context is not an Activity; the
                        // store page then opens in its own task.
                        deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(deepLinkIntent)
                        val reportMap = HashMap<String, String>()
                        reportMap["operation"] = "install"
                        reportMap["package"] = toPackage
                        // The report records the package resolved from appLink, and a caller that
                        // is an Activity is then finished, as in every dialog outcome.
                        ReportManager.reportInstall(context, reportMap)
                        (context as? Activity)?.finish()
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        LogUtils.d(TAG, "click cancel button")
                        // Cancel sends onFail tagged click_cancel and is reported, unlike
                        // dismissal by back or outside touch below.
                        callback?.onFail(Exception("click_cancel"), ALIPAY_PACKAGE_NAME)
                        val reportMap = HashMap<String, String>()
                        reportMap["operation"] = "cancel"
                        reportMap["package"] = toPackage
                        ReportManager.reportInstall(context, reportMap)
                        (context as? Activity)?.finish()
                    }
                    .setOnCancelListener { _ ->
                        LogUtils.d(TAG, "outside or back")
                        // Back press or a touch outside ends with outside_or_back and sends no
                        // report.
                        callback?.onFail(Exception("outside_or_back"), ALIPAY_PACKAGE_NAME)
                        (context as? Activity)?.finish()
                    }
                    .create()
            dialog.show()
        }
    }
}
