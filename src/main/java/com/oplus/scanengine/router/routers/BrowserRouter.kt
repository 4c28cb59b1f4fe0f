package com.oplus.scanengine.router.routers

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import android.webkit.URLUtil
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.RouterManager
import com.oplus.scanengine.router.ZoomOpenServiceHandler
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.AppConfig

/**
 * Opens displayResult as a URL when it looks like one, otherwise runs a web search. It makes up to
 * three attempts.
 */
class BrowserRouter : IRouter<RouterData> {
    companion object {
        const val TAG = "BrowserRouter"
        const val BROWSER_HEYTAP_PACKAGE_NAME = "com.heytap.browser"
        const val BROWSER_NEW_PACKAGE_NAME = "com.coloros.browser"
        const val BROWSER_PACKAGE_NAME = "com.android.browser"
        const val BROWSER_REALME_PACKAGE_NAME = "com.nearme.browser"
    }

    override fun route(context: Context, entity: RouterData,
                       callback: IResultRouterCallback?) {
        LogUtils.d(TAG, "start route")
        // RouterManager.selectDefaultApp is only read here, so a value set by an earlier route
        // still applies.
        val reportFunc = if (RouterManager.selectDefaultApp) {
            "5"
        } else {
            "3"
        }
        var result = false
        val displayResult = entity.displayResult
        if (URLUtil.isValidUrl(displayResult)
            || Patterns.WEB_URL.matcher(displayResult).matches()) {
            val searchUri: Uri = Uri.parse(AppConfig.normalizeUrl(displayResult))
            val intent = Intent(Intent.ACTION_VIEW, searchUri)
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ZoomOpenServiceHandler.zoomOpenStartActivity(callback, BROWSER_HEYTAP_PACKAGE_NAME) {
                    context.startActivity(intent)
                }
                ReportManager.reportRouter(context, entity,
                    BROWSER_HEYTAP_PACKAGE_NAME, reportFunc)
                result = true
            } catch (e: Exception) {
                callback?.onFail(Exception("zoomOpen startActivity1 error"),
                    BROWSER_HEYTAP_PACKAGE_NAME)
                LogUtils.e(TAG, "searchCode e:$e")
            }
        }
        if (!result) {
            val intent = Intent(Intent.ACTION_WEB_SEARCH)
            intent.putExtra(SearchManager.QUERY, displayResult)
            // Picks the first installed browser in this order. com.android.browser is used without
            // an install check, so startActivity may throw and lead to the last attempt.
            if (AppConfig.isAppInstalled(context, BROWSER_HEYTAP_PACKAGE_NAME)) {
                intent.setPackage(BROWSER_HEYTAP_PACKAGE_NAME)
            } else if (AppConfig.isAppInstalled(context, BROWSER_NEW_PACKAGE_NAME)) {
                intent.setPackage(BROWSER_NEW_PACKAGE_NAME)
            } else if (AppConfig.isAppInstalled(context, BROWSER_REALME_PACKAGE_NAME)) {
                intent.setPackage(BROWSER_REALME_PACKAGE_NAME)
            } else {
                intent.setPackage(BROWSER_PACKAGE_NAME)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                ZoomOpenServiceHandler.zoomOpenStartActivity(callback, intent.getPackage()) {
                    context.startActivity(intent)
                }
                ReportManager.reportRouter(context, entity,
                    intent.getPackage() ?: "", reportFunc)
                result = true
            } catch (e: Exception) {
                callback?.onFail(Exception("zoomOpen startActivity2 error"), intent.getPackage())
                LogUtils.e(TAG, "searchCode e:$e")
            }
        }
        // Last attempt: a search pinned to com.heytap.browser whether installed or not. onSuccess
        // is sent before startActivity, and nothing is reported.
        if (!result) {
            val intent = Intent(Intent.ACTION_WEB_SEARCH)
            intent.putExtra(SearchManager.QUERY, entity.displayResult)
            intent.setPackage(BROWSER_HEYTAP_PACKAGE_NAME)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                callback?.onSuccess(intent.getPackage())
                context.startActivity(intent)
            } catch (e: Exception) {
                callback?.onFail(Exception("startActivity error"), intent.getPackage())
            }
        }
    }
}
