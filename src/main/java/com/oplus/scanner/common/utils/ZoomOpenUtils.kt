/*
 * Opens a web link. openUrl checks the text, gives it a scheme, and hands a view intent to
 * ZoomOpenServiceHandler2 together with a block that starts the intent directly.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import android.webkit.URLUtil

object ZoomOpenUtils {
    private const val TAG = "ZoomOpenUtils"

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        // A null package name throws at !! and, like an unknown package, gives false.
        try {
            return context.packageManager.getPackageInfo(packageName!!, 0) != null
        } catch (e: Exception) {
            return false
        }
    }

    private fun toHttpUrl(strUrl: String) = if (strUrl.startsWith("http://") || strUrl.startsWith("https://")) {
        strUrl
    } else if (strUrl.startsWith("http://", ignoreCase = true)) {
        "http" + strUrl.substring(4)
    } else if (strUrl.startsWith("https://", ignoreCase = true)) {
        "https" + strUrl.substring(5)
    } else if (URLUtil.isValidUrl(strUrl) || Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://").containsMatchIn(strUrl)) {
        strUrl
    } else {
        "http://$strUrl"
    }

    @JvmStatic
    fun openUrl(context: Context?, url: String?, isUseBrowser: Boolean) {
        if (context == null || url == null) {
            LogUtils2.logError(TAG, "openUrl invalid context=$context url=$url")
            return
        }
        if (!URLUtil.isValidUrl(url) && !Patterns.WEB_URL.matcher(url).matches()) {
            LogUtils2.logError(TAG, "openUrl invalid url=$url")
            return
        }
        val uri = Uri.parse(toHttpUrl(url))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            ZoomOpenServiceHandler2.openByZoomOrRun(context, isUseBrowser, intent) {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            // Failures from the handler or from the direct start are only logged.
            LogUtils2.logError(TAG, "openUrl e:$e")
        }
    }
}
