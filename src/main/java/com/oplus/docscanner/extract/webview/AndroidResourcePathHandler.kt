package com.oplus.docscanner.extract.webview

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader

class AndroidResourcePathHandler(
    private val context: Context
) : WebViewAssetLoader.PathHandler {

    override fun handle(path: String): WebResourceResponse {
        val uri = Uri.parse("$RESOURCE_PREFIX$path")

        return try {
            context.contentResolver.openAssetFileDescriptor(uri, "r", null)?.let {
                // The return inside let exits handle with the stream; MIME type and encoding are
                // left null.
                return WebResourceResponse(null, null, it.createInputStream())
            }
            Log.w(TAG, "open asset file fail!")

            WebResourceResponse(null, null, null)
        } catch (e: Throwable) {
            Log.w(TAG, "hand resource fail:$e")
            WebResourceResponse(null, null, null)
        }
    }

    companion object {
        private const val RESOURCE_PREFIX = "android.resource://"

        private const val TAG = "AndroidResourcePathHandler"
    }
}
