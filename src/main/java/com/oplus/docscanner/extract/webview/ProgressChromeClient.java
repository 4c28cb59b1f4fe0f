/*
 * Passes the page-load progress of a DocExtractWebview to the chrome client returned by its
 * getWebChromeClientCb, and falls back to the default handling when none is set.
 */
package com.oplus.docscanner.extract.webview;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.Unit;

/**
 * 处理 WebChromeClient 事件
 */
public final class ProgressChromeClient extends WebChromeClient {
    final DocExtractWebview webview;

    ProgressChromeClient(DocExtractWebview webview) {
        this.webview = webview;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Log.d("DocExtractWebview", "onProgressChanged: newProgress=" + newProgress + ", this:" + webview);
        WebChromeClient chromeClient = webview.getWebChromeClientCb();
        // result stays null only when no client was returned, and that is what selects the default
        // handler below.
        Unit result = null;
        if (chromeClient != null) {
            chromeClient.onProgressChanged(view, newProgress);
            result = Unit.INSTANCE;
        }
        if (result == null) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
