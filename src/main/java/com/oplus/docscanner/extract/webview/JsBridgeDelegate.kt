/*
 * Forwards each JavaScript-exposed WebViewJsBridge call to a replaceable delegate. The object
 * registered with the WebView can stay fixed while the handler behind it changes. While no
 * delegate is set, every call is dropped without effect.
 */
package com.oplus.docscanner.extract.webview

import android.webkit.JavascriptInterface

class JsBridgeDelegate : WebViewJsBridge {

    /**
     * Set or cleared through setDelegate; null detaches the handler so later page calls do
     * nothing.
     */
    private var delegate: WebViewJsBridge? = null

    fun setDelegate(delegate: WebViewJsBridge?) {
        this.delegate = delegate
    }

    @JavascriptInterface
    override fun changePage(data: String) {
        delegate?.changePage(data)
    }

    @JavascriptInterface
    override fun clickNavigation(type: String) {
        delegate?.clickNavigation(type)
    }

    @JavascriptInterface
    override fun getPageExtractContent(pageIndex: Int) {
        delegate?.getPageExtractContent(pageIndex)
    }

    @JavascriptInterface
    override fun nextPage(data: String) {
        delegate?.nextPage(data)
    }

    @JavascriptInterface
    override fun onBlockClick(data: String) {
        delegate?.onBlockClick(data)
    }

    @JavascriptInterface
    override fun onBlockCopy(data: String) {
        delegate?.onBlockCopy(data)
    }

    @JavascriptInterface
    override fun onClickTranslate(data: String) {
        delegate?.onClickTranslate(data)
    }

    @JavascriptInterface
    override fun onLongClickCopy(data: String) {
        delegate?.onLongClickCopy(data)
    }

    @JavascriptInterface
    override fun previousPage(data: String) {
        delegate?.previousPage(data)
    }
}
