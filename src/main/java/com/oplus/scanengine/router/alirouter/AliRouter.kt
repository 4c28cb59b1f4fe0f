/*
 * Asks the Alipay inside service whether a scanned code can be routed and turns its reply into an
 * AliPayResult, or null when no reply arrives. routerAlipayResult builds the request, calls
 * startAction, then unpacks the nested JSON reply into the four flags that isRouteSuccess
 * combines.
 */
package com.oplus.scanengine.router.alirouter

import android.content.Context

import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model
import com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum
import com.alipay.android.phone.inside.api.result.OperationResult
import com.alipay.android.phone.inside.service.InsideOperationService
import com.oplus.scanengine.common.utils.LogUtils

import org.json.JSONObject

object AliRouter {
    const val TAG = "AliRouter"

    public data class AliPayResult(
        var success: Boolean,
        var resultCode: Int,
        var routeHasRisk: Boolean,
        var routeSupport: Boolean
    ) {
        /**
         * All three flags must line up for true: for example success=true, routeHasRisk=false and
         * routeSupport=false gives false.
         */
        fun isRouteSuccess(): Boolean {
            // AlipayCode routeSucess Rule
            val undeterminedSuccess = success && !(routeHasRisk)
            return (routeSupport && undeterminedSuccess)
        }
    }

    public fun routerAlipayResult(
        context: Context,
        content: String,
        isQrcode: Boolean
    ): AliPayResult? {
        // AlipayCode params Model
        var params = ScanCodeV2Model()
        params!!.setCode(content)
        params!!.setTimeout(2000)
        params!!.setUseInsideMode(true)
        params!!.setRouteDirectly(false)
        params!!.setCodeType(if (isQrcode) CodeTypeEnum.QRCODE else CodeTypeEnum.BARCODE)
        // AlipayCode operation Result
        var operationResult: OperationResult<*>? = null
        // An exception is only logged, so operationResult stays null and the method returns null.
        try {
            operationResult =
                InsideOperationService.getInstance().
                    startAction(context.applicationContext, params)

        } catch (e: Exception) {
            LogUtils.e(TAG, "getAlipayResult Exception:" + e)
        }
        // Confirm the AlipayCode routing result
        var alipayResult: AliPayResult? = null
        if (operationResult != null) {
            // Get JsonString
            val objectResult = JSONObject(operationResult?.toJsonString())
            val resultString = objectResult.optString("result")
            val result = JSONObject(resultString)
            LogUtils.i(TAG, "result is " + result)
            // optBoolean and optInt read absent keys as false or 0, which makes isRouteSuccess
            // false.
            alipayResult = AliPayResult(
                result.optBoolean("success"),
                result.optInt("resultCode"),
                result.optBoolean("routeHasRisk"),
                result.optBoolean("routeSupport")
            )
        }

        LogUtils.i(TAG, "process operationResult is " + alipayResult)

        return alipayResult
    }
}
