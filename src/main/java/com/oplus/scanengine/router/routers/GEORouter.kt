/*
 * Opens a map view for scanned coordinates through a geo: VIEW intent. Any failure reports onFail
 * with an empty package and falls back to BrowserRouter.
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

class GEORouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "GEORouter"
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        try {
            LogUtils.d(TAG, "start GEORouter " + entity.displayResult)
            // The text is split on single spaces. Fewer than two fields throws into the fallback,
            // and fields after the second are ignored.
            val geoPosition = entity.displayResult.split(" ")
            if (geoPosition.size < 2) {
                throw Exception("GEO Result error ")
            }
            val uri = Uri.parse("geo:" + geoPosition[0] + geoPosition[1])
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            ReportManager.reportRouter(context, entity, TAG, "3")
            // The reported package is the one resolved for the geo URI.
            callback?.onSuccess(resolvePackageNameForUri(context.packageManager, uri))
        } catch (e: Exception) {
            callback?.onFail(e, "")
            LogUtils.e(TAG, "start GEORouter onFail: $e")
            // The null callback keeps the caller from getting a second outcome after the onFail
            // above.
            BrowserRouter().route(context, entity, null)
        }
    }
}
