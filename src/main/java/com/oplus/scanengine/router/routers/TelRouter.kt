/*
 * Opens the dialer with a scanned phone number. The trimmed result is validated, an ACTION_DIAL
 * tel intent is started, and the route is reported with TAG and back-type "3". onSuccess then gets
 * the package resolved for the tel URI.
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

internal class TelRouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "TelRouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            LogUtils.d(TAG, "start TelRouter")
            val phone = entity.displayResult.trim()
            // ACTION_DIAL only fills in the number without calling. An invalid number throws into
            // the catch, which calls onFail with an empty package and retries the entity through
            // BrowserRouter with no callback.
            if (!PhoneNumberUtils.legal(phone)) throw Exception("Tel phoneNumber error ")
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
            ReportManager.reportRouter(context, entity, TAG, "3")
            callback?.onSuccess(
                resolvePackageNameForUri(
                    context.packageManager,
                    Uri.parse("tel:$phone")
                )
            )
        } catch (e: Exception) {
            callback?.onFail(e, "")
            LogUtils.e(TAG, "start TelRouter onFail: ${e.message}")
            BrowserRouter().route(context, entity, null)
        }
    }
}
