/*
 * Opens a mail composer addressed to the first line of the scanned text by wrapping a mailto
 * SENDTO intent in a chooser. Any failure reports onFail with an empty package and then hands the
 * same entity to BrowserRouter as a fallback.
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
import com.oplus.scanengine.router.utils.resolvePackageNameForUri

class EmailAddressRouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "EmailAddressRouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            LogUtils.d(TAG, "start EmailAddressRouter")
            val address = entity.displayResult.split("\n")
            if (address.isEmpty() || address[0].trim().isEmpty()) {
                throw Exception("Address error ")
            }
            val uri = Uri.parse("mailto:" + address[0])
            val sendIntent = Intent(Intent.ACTION_SENDTO, uri)

            val chooserIntent = Intent.createChooser(sendIntent, "")
            chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(chooserIntent)
            ReportManager.reportRouter(context, entity, TAG, "3")
            callback?.onSuccess(resolvePackageNameForUri(context.packageManager, uri))
        } catch (e: Exception) {
            callback?.onFail(e, "")
            LogUtils.e(TAG, "start EmailAddressRouter onFail: " + e.message)
            // The fallback gets a null callback, so the caller hears only the one onFail above and
            // never a second result.
            BrowserRouter().route(context, entity, null)
        }
    }
}
