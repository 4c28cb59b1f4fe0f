/*
 * Connects WebView callbacks to a DocExtractWebview. When a page finishes, it marks the view
 * ready, then pushes constants, then flushes queued messages, in that order. Resource requests go
 * to the webview's context helper first and fall back to default loading when the helper returns
 * null.
 */
package com.oplus.docscanner.extract.webview

import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class DocExtractWebviewClient(
    private val webview: DocExtractWebview
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d("DocExtractWebview", "onPageFinished")
        // The ready flag is set before the constants and pending messages are sent.
        webview.isPageReady = true
        super.onPageFinished(view, url)

        webview.pushConstants()
        webview.flushPendingMessages()
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        Log.e("DocExtractWebview", "onRenderProcessGone!")
        // Loss of the render process is only logged; the result is the default one.
        return super.onRenderProcessGone(view, detail)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        Log.d("DocExtractWebview", "shouldInterceptRequest: request = ${request.url}")

        // A non-null helper response is used as is, so the default path never sees that request.
        webview.contextHelper.shouldInterceptRequest(view, request)?.let {
            return it
        }

        return super.shouldInterceptRequest(view, request)
    }

    // Navigation away from the loaded page is always blocked
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return true
    }
}
