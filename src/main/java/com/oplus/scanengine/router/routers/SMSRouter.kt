/*
 * Turns an SMS scan result into a compose screen. The text is read as a number line and a body
 * line, the trimmed number is validated, and a SENDTO smsto intent starts with the body as
 * sms_body. After the launch it reports the route and gives onSuccess the package resolved for the
 * smsto URI. Any failure calls onFail with an empty package, then falls back to BrowserRouter with
 * no callback.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.PhoneNumberUtils
import com.oplus.scanengine.router.utils.resolvePackageNameForUri

internal class SMSRouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "SMSRouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            LogUtils.d(TAG, "start SMSRouter ")
            val split = entity.displayResult.split("\n")
            LogUtils.d(TAG, "start SMSRouter :$split")
            // Exactly two lines are required. "10086\nhello" gives number "10086" and body
            // "hello", while a result with no newline, or with three lines, throws.
            if (split.isNullOrEmpty() || split.size != 2) throw Exception("SMS error ")
            split[0].trim().run {
                if (!PhoneNumberUtils.legal(this)) throw Exception("SMS phoneNumber error ")
                val smsBody = split[1]
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$this")).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("sms_body", smsBody)
                })
                ReportManager.reportRouter(context, entity, TAG, "3")
                callback?.onSuccess(
                    resolvePackageNameForUri(
                        context.packageManager,
                        Uri.parse("smsto:$this")
                    )
                )
            }
        } catch (e: Exception) {
            callback?.onFail(e, "")
            LogUtils.e(TAG, "start SmsRouter onFail: ${e.message}")
            BrowserRouter().route(context, entity, null)
        }
    }
}
