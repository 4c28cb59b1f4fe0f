/*
 * Wraps the scanned text as a URL-encoded parameter of a fixed custom scheme and opens it with a
 * VIEW intent. On success it reports the package that resolves the URI. If anything throws, the
 * caller gets onFail with an empty package name. The same entity is then handed to BrowserRouter
 * with a null callback, so the caller is not told how that fallback turns out.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.resolvePackageNameForUri
import java.net.URLEncoder

class MicrosoftRouter : IRouter<RouterData> {
    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            LogUtils.d(TAG, "start MicrosoftRouter ${entity.displayResult}")
            val uri =
                Uri.parse("${MICROSOFT_SCHEMEL}${URLEncoder.encode(entity.displayResult)}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            callback?.onSuccess(context.packageManager.resolvePackageNameForUri(uri))
        } catch (e: Exception) {
            callback?.onFail(e, "")
            LogUtils.e(TAG, "start MicrosoftRouter onFail: ${e.message}")
            BrowserRouter().route(context, entity, null)
        }
    }

    companion object {
        private const val TAG = "MicrosoftRouter"
        private const val MICROSOFT_SCHEMEL = "ms-appmanager://dl.dcg.microsoft.com?dynamicLink="
    }
}
