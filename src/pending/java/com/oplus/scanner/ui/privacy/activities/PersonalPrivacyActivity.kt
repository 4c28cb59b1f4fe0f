/*
 * Shows the privacy policy from a bundled HTML asset in a WebView, and lets the page save a text
 * document on the device. onInit picks the asset path with getLocaleHtml and finishes the activity
 * if none is found; otherwise it configures and loads the WebView. The WebView starts fully
 * transparent and is made opaque shortly after loading reaches 100 percent. The page calls back
 * through the JsBridge object exposed as android_native, and its download call decodes the text
 * and passes it to saveDocument. When the direct save fails, saveDocument falls back to a document
 * request and keeps the text in pendingSaveContent until onActivityResult receives a uri.
 */
package com.oplus.scanner.ui.privacy.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.scanner.common.base.activities.BaseSecondaryActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.BrandUtils
import com.oplus.scanner.common.utils.LogUtils2
import darkmode.DarkModeUtils
import document.ContentDecoder
import document.DocumentSaver
import res.Ids
import res.Layouts
import res.Strings

/**
 * 个人隐私条款
 */
class PersonalPrivacyActivity : BaseSecondaryActivity() {
    private lateinit var webView: WebView
    private lateinit var root: CoordinatorLayout
    private val targetAlpha: Float = 1.0f
    private var webAlpha = 0.0f

    private var snackBar: COUISnackBar? = null

    override fun getLayoutId(): Int? {
        return Layouts.activity_personal_privacy
    }

    override fun getContentView(): View {
        return webView
    }

    override fun onInit(savedInstanceState: Bundle?) {
        initViews()
        val url = getLocaleHtml()
        if (TextUtils.isEmpty(url)) {
            LogUtils2.logDebug(TAG, "getLocaleHtml is empty")
            finish()
        } else {
            initWebView()
            webView.loadUrl(url)
        }
    }

    /**
     * 销毁 WebView
     */
    private fun destroyWebView() {
        webView.stopLoading()
        webView.clearHistory()
        webView.removeAllViews()
        webView.destroy()
    }

    /**
     * 获取隐私条款 html 文件
     */
    private fun getLocaleHtml(): String {
        // Only the first configured locale is checked, and contains is used, so a locale string
        // such as zh_TW_#Hant still matches zh_TW; any other locale, such as fr_FR, keeps en_US.
        val locale = resources.configuration.locales[0]?.toString()
        var localeType = "en_US"
        locale?.let {
            LogUtils2.logDebug(TAG, "getLocaleHtml: locale= $it")
            when {
                it.contains("zh_HK") -> "zh_HK"
                it.contains("zh_TW") -> "zh_TW"
                it.contains("zh_CN") -> "zh_CN"
                else -> null
            }?.also {
                localeType = it
            }
        }
        // The file name is the BrandUtils prefix, then privacy_, then the locale, so zh_HK gives a
        // name ending in privacy_zh_HK.html; existence is checked only against the names in the
        // html asset folder.
        val path = "file:////android_asset/html/${BrandUtils.getBrandPrefix()}privacy_$localeType.html"
        if (isFileExistsInAsset(path)) return path

        // When the localized file is missing, a fixed zh_CN file is tried; if that is missing too,
        // the empty string makes onInit finish the activity.
        val defaultFile = "file:////android_asset/html/oppo-privacy_zh_CN.html"
        return if (isFileExistsInAsset(defaultFile)) {
            LogUtils2.logDebug(TAG, "getLocaleHtml: use default privacy file")
            defaultFile
        } else {
            LogUtils2.logDebug(TAG, "getLocaleHtml: default privacy file not exists")
            ""
        }
    }

    private fun initViews() {
        webView = findViewById(Ids.web_view)
        root = findViewById(Ids.root_layout)
        DI.getStatistics().onPersonalPrivacyPageShow()
    }

    /**
     * 初始化 WebView
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun initWebView() {
        LogUtils2.logDebug(TAG, "initWebView")
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.isLongClickable = true
        // webAlpha is 0, so the page stays invisible while it loads until onProgressChanged
        // applies targetAlpha.
        webView.alpha = webAlpha
        // The JsBridge methods become callable from page scripts as android_native, which needs
        // the javaScriptEnabled setting applied below.
        webView.addJavascriptInterface(JsBridge(), "android_native")
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                webView: WebView?,
                webResourceRequest: WebResourceRequest?
            ): Boolean {
                // Returning true for every request keeps all navigation out of the WebView; a
                // request with a url goes to openLink, and one without a url is dropped.
                webResourceRequest?.url?.let {
                    openLink(it)
                }
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, progress: Int) {
                // At 100 percent, alpha is set to targetAlpha (1.0) after a 50 ms delay; if 100 is
                // reported again, the same alpha is simply reapplied.
                if (progress == WEB_PROGRESS_MAX) {
                    webView.postDelayed({ restoreAlpha(webView, this@PersonalPrivacyActivity) }, 50)
                }
            }

            private fun restoreAlpha(webView: WebView, activity: PersonalPrivacyActivity) {
                webView.apply { alpha = activity.targetAlpha }
            }
        }
        webView.settings?.apply {
            javaScriptEnabled = true
            allowFileAccess = false
            loadsImagesAutomatically = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Force dark follows DarkModeUtils, so the page is darkened only when the app is in
            // night mode.
            forceDark = if (DarkModeUtils.isNightMode(this@PersonalPrivacyActivity)) {
                WebSettings.FORCE_DARK_ON
            } else {
                WebSettings.FORCE_DARK_OFF
            }
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }
    }

    /**
     * Javascript 回调类
     */
    inner class JsBridge {

        /**
         * 获取字体大小
         */
        @JavascriptInterface
        fun getFontScale(): Float {
            return resources.configuration.fontScale
        }

        /**
         * 获取 UI 模式
         */
        @JavascriptInterface
        fun getUIMode(): Int {
            return resources.configuration.uiMode
        }

        /**
         * 传递文件内容，保存到手机本地
         */
        @JavascriptInterface
        fun download(fileContent: String?) {
            // JavaScript interface methods are called off the UI thread, so the work is posted to
            // it; null content does nothing, and the text is unescaped first, then decoded.
            runOnUiThread {
                fileContent?.let {
                    val content = ContentDecoder.unescape(it)
                    saveDocument(ContentDecoder.decode(content))
                }
            }
        }
    }

    private fun saveDocument(fileContent: String) {
        val timeMillis = System.currentTimeMillis()
        // The name is the document_file_prefix string, an underscore, the current time in
        // milliseconds and .txt, so two saves in the same millisecond get the same name.
        val fileName = getString(Strings.document_file_prefix) + "_$timeMillis.txt"
        // The content is stored before the direct save is tried, so it is still available to
        // onActivityResult if the fallback document request is used.
        pendingSaveContent = fileContent
        val result = runCatching { DocumentSaver.saveToDocuments(this, fileName, fileContent) }
        // If saveToDocuments throws, the failure is logged and requestCreateDocument is called;
        // tips show here only when the direct save did not throw, and in the fallback case they
        // come from onActivityResult.
        result.exceptionOrNull()?.run {
            LogUtils2.logDebug(TAG, "write document failed, use media store: ${this.message}")
            return@run DocumentSaver.requestCreateDocument(this@PersonalPrivacyActivity, fileName)
        }
        if (result.isSuccess) {
            LogUtils2.logDebug(TAG, "save document success then show tips")
            showSaveTips()
        }
    }

    /**
     * 显示保存成功提示
     */
    private fun showSaveTips(fileDirName: Uri? = null) {
        snackBar?.k()
        // The new snackbar is posted 200 ms later on the root layout, and showSnackBar stores it
        // in the snackBar field so that onDestroy and the next save can reach it.
        root.postDelayed(
            {
                showSnackBar(this, fileDirName)
            }, 200
        )
    }

    private fun showSnackBar(activity: PersonalPrivacyActivity, fileDirName: Uri?) {
        val view = activity.root
        val snackBar = COUISnackBar.w(view, activity.resources.getString(Strings.document_saved_tips), 2000)
        snackBar.x(Strings.document_open_action) { actionView ->
            onSnackBarAction(fileDirName, activity, actionView)
        }
        snackBar.z()
        activity.snackBar = snackBar
    }

    private fun onSnackBarAction(
        fileDirName: Uri?,
        activity: PersonalPrivacyActivity,
        view: View
    ) {
        // With a uri from the document request, the saved file is opened; after a direct save
        // there is no uri, so the folder is opened instead.
        fileDirName?.let {
            DocumentSaver.openDocument(activity, it)
        } ?: run {
            DocumentSaver.openFolder(activity, null)
        }
    }

    override fun onDestroy() {
        // The WebView is stopped, cleared and destroyed before super.onDestroy runs.
        destroyWebView()
        snackBar?.k()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled: for request 255 the returned uri receives
        // pendingSaveContent and the tips then point at that uri, and for 65535 the uri is passed
        // to openFolder; a missing uri or missing pending content does nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                255 -> {
                    data?.data?.let { uri -> pendingSaveContent?.let { DocumentSaver.writeToUri(this, uri, it); showSaveTips(uri) } }
                }
                65535 -> {
                    data?.data?.let { uri -> DocumentSaver.openFolder(this, uri) }
                }
                else -> {}
            }
        }
    }

    private fun openLink(uri: Uri) {
        val uriText = uri.toString()
        val targetUri = if (uriText.startsWith(PROTOCOL_PREFIX, true)) {
            uriText.replace(PROTOCOL_PREFIX, "", true)
        } else uriText
        val intent = when {
            targetUri.contains("#Intent") -> {
                runCatching { Intent.parseUri(targetUri, 0) }
                    .getOrElse { LogUtils2.logDebug(TAG, "parseUri failed: ${it.message}"); null }
            }
            targetUri.contains("http") -> Intent(Intent.ACTION_VIEW, Uri.parse(targetUri))
            else -> null
        }
        intent?.let {
            runCatching { startActivity(it) }.getOrElse { e -> LogUtils2.logDebug(TAG, "startActivity failed: ${e.message}") }
        }
    }

    private fun isFileExistsInAsset(path: String): Boolean {
        // Matching is by file name: true if any name listed under assets "html" is the last
        // segment of the path. A null listing gives false.
        val fileList = assets.list("html")
        fileList?.forEach {
            if (path.endsWith("/$it")) {
                LogUtils2.logDebug(TAG, "isFileExistsInAsset: true, path= $path")
                return true
            }
        }
        return false
    }

    companion object {
        private const val TAG = "PersonalPrivacyActivity"
        private const val PROTOCOL_PREFIX = "third://"
        private const val WEB_PROGRESS_MAX = 100

        /**
         * Held in the companion, so it is shared by all instances and survives a recreated
         * activity within the same process; each save overwrites it.
         */
        private var pendingSaveContent: String? = null
    }
}
