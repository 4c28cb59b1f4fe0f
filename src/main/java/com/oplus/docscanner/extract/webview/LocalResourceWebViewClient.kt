/*
 * Intercepts WebView requests and routes their URL paths through a WebViewAssetLoader to local
 * sources. Extract fonts come from system fonts; other paths come from assets, resources,
 * android.resource URIs, the image cache directory, or the app files directory. Requests the
 * loader does not handle return null, so WebView loads them itself.
 */
package com.oplus.docscanner.extract.webview

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader

class LocalResourceWebViewClient(
    private val context: Context
) : WebViewClient() {

    // Maps URL path prefixes to local sources: system fonts, assets, resources and app storage
    private val resourceRouter = WebViewAssetLoader.Builder()
        .addPathHandler(
            "/assets/extract/assets/fonts/",
            SystemFontPathHandler()
        )
        .addPathHandler(
            "/assets/",
            WebViewAssetLoader.AssetsPathHandler(context)
        )
        .addPathHandler(
            "/res/",
            WebViewAssetLoader.ResourcesPathHandler(context)
        )
        .addPathHandler(
            "/android.resource://",
            AndroidResourcePathHandler(context)
        )
        .addPathHandler(
            "/image_manager_disk_cache/",
            WebViewAssetLoader.InternalStoragePathHandler(context, ImageCacheDirectory.ensureImageCacheDir(context))
        )
        .addPathHandler(
            "/",
            WebViewAssetLoader.InternalStoragePathHandler(context, context.filesDir)
        )
        .build()

    /**
     * Handlers are tried in registration order, so the font prefix is checked before /assets/ and
     * the root handler over filesDir only gets what earlier prefixes did not answer. URLs outside
     * the loader's domain return null.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        return resourceRouter.shouldInterceptRequest(request.url)
    }

    companion object {

    }
}
