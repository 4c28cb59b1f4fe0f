/*
 * Serves font files from /system/fonts for paths routed here and guesses the MIME type from the
 * file name. Paths containing a ".." segment, or files that cannot be opened, get an empty
 * response.
 */
package com.oplus.docscanner.extract.webview

import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.URLConnection

class SystemFontPathHandler : WebViewAssetLoader.PathHandler {

    override fun handle(path: String): WebResourceResponse {
        if (!isWithinFontDir(path)) {
            return WebResourceResponse(null, null, null)
        }
        val fontFilePath = "/system/fonts/$path"
        val fin = try {
            FileInputStream(fontFilePath)
        } catch (e: FileNotFoundException) {
            return WebResourceResponse(null, null, null)
        }
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return WebResourceResponse(mimeType, null, fin)
    }

    private fun isWithinFontDir(path: String): Boolean {
        // Example: "a/../b.ttf" splits into a, .., b.ttf and is rejected, while "a..b.ttf" passes
        // because no segment equals "..".
        return path.split('/', '\\').none { it == ".." }
    }

    companion object {

    }
}
