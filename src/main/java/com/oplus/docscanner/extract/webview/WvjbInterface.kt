/*
 * Receives JavaScript notice messages and hands them to a DocExtractWebview held only weakly, so
 * this bridge does not keep the view alive. Messages arriving after the view is collected are
 * logged and dropped.
 */
package com.oplus.docscanner.extract.webview

import android.util.Log
import android.webkit.JavascriptInterface
import java.lang.ref.WeakReference

class WvjbInterface(
    webview: DocExtractWebview
) {

    private val webviewRef = WeakReference(webview)

    @JavascriptInterface
    fun notice(message: String) {
        val webview = this.webviewRef.get()
        if (webview == null) {
            Log.w(TAG, "notice: webview is null, message dropped")
            return
        }
        webview.onMessageFromJs(message)
    }

    companion object {
        private const val TAG = "WVJBInterface"
    }
}
