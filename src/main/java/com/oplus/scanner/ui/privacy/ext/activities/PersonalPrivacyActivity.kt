/*
 * Shows the privacy policy from a local HTML asset in a WebView and lets the page call into the
 * app through NativeBridge. initContent picks the asset for the current locale, finishes the
 * activity if neither that file nor the default exists, then configures the WebView and loads it;
 * the WebView fades in when loading reaches 100. Links are never followed inside the WebView but
 * go to handleUrl. A download is saved straight to documents; if that throws, the text waits in
 * pendingDocumentText until onActivityResult's 255 branch writes it, and a Snackbar follows either
 * save.
 */
package com.oplus.scanner.ui.privacy.ext.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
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
import com.oplus.scanner.R
import com.oplus.scanner.common.base.activities.BaseSecondaryActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.DevicesUtils
import com.oplus.scanner.common.utils.DocumentUtils
import com.oplus.scanner.common.utils.StringUtils3
import res.ids.StringIds
import nightmode.NightModeUtils

/**
 * 个人隐私政策页面：展示 HTML 协议并支持下载文档、保存后跳转。
 */
class PersonalPrivacyActivity : BaseSecondaryActivity() {

    companion object {
        private const val TAG = "PersonalPrivacyActivity"

        /** 待保存的协议文本，等待创建文档的回调后写入。 */
        private var pendingDocumentText: String? = null
    }

    /** WebView：承载当前语言对应的离线 HTML 协议文件。 */
    private lateinit var webView: WebView

    private lateinit var root: CoordinatorLayout

    /** 保存文档成功后的提示控件。 */
    private var snackBar: COUISnackBar? = null

    /** WebView 初始透明度，配合 progress=100 的渐显动画使用。 */
    private var initialAlpha: Float = 0f
    private val targetAlpha = 1.0f

    /** 保存文档成功后显示提示。 */
    private fun showSnackBar(uri: Uri? = null) {
        // Any existing bar is passed to j, and the new one is created 200 ms later on root. After
        // a direct save uri stays null, so the bar's action then opens the file browser.
        snackBar?.j()
        root.postDelayed({ createSnackBar(uri) }, 200)
    }

    /** 创建 Snackbar，点击后打开已保存的协议文件。 */
    private fun createSnackBar(uri: Uri?) {
        val message = resources.getString(StringIds.documentSavedTip)
        val duration = 2000
        val bar = COUISnackBar.w(root, message, duration)
        bar.y(StringIds.documentSavedAction) { openSavedDocument(uri) }
        bar.A()
        snackBar = bar
    }

    /** 打开已保存文档：优先打开具体 Uri，缺少 Uri 时打开系统文件浏览器。 */
    private fun openSavedDocument(uri: Uri?) {
        if (uri != null) DocumentUtils.openDocumentPicker(this, uri)
        else DocumentUtils.openFileBrowser(this, null)
    }

    /**
     * Reads the meta-data of the installed com.coloros.translate app and returns true only when
     * support_image_translation is exactly 1. Bundle.getInt gives 0 for a missing key, and a
     * missing package, null meta-data or a SecurityException all give false.
     */
    private fun checkImageTranslationSupport(): Boolean {
        try {
            val pkgName = "com.coloros.translate"
            val packageInfo: ApplicationInfo =
                packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
            val metaData = packageInfo.metaData

            // 校验图片翻译
            return metaData?.let {
                val supportImageTranslation = it.getInt("support_image_translation") == 1
                supportImageTranslation
            } ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.logDebug(TAG, "checkImageTranslationSupport: translate app not found, use 16.0")
        } catch (e: SecurityException) {
            AppLog.logDebug(TAG, "checkImageTranslationSupport: ${e.message}, use 16.0")
        }
        return false
    }

    /** 释放 WebView。 */
    private fun releaseWebView() {
        // destroy comes last because the WebView cannot be used afterwards; the earlier calls stop
        // and clear it while it is still live.
        webView.run {
            stopLoading()
            clearHistory()
            removeAllViews()
            destroy()
        }
    }

    /** 按当前 Locale 选择协议文件，不存在时回退到默认中文协议。 */
    private fun getLocaleHtmlUrl(): String {
        val locale = resources.configuration.locales[0]?.toString()
        var fileLocale = "en_US"
        if (null != locale) {
            AppLog.logDebug(TAG, "getLocaleHtml: locale= $locale")
            // Matching uses contains on the locale string, so "zh_HK_#Hant" selects zh_HK and
            // "zh_CN_#Hans" selects zh_CN. Any other locale, such as "fr_FR" or "en_GB", keeps
            // en_US.
            when {
                locale.contains("zh_HK") -> fileLocale = "zh_HK"
                locale.contains("zh_TW") -> fileLocale = "zh_TW"
                locale.contains("zh_CN") -> fileLocale = "zh_CN"
            }
        }

        val prefixUrl = "file:////android_asset/html/"
        val brandAlias = DevicesUtils.brandAlias
        val privacyBasePath = "privacy_"
        val extension = ".html"

        // For zh_TW this yields the html prefix, then brandAlias, then "privacy_zh_TW.html", with
        // brandAlias placed directly before "privacy_" and no separator between them.
        val localeFilePath =
            "$prefixUrl$brandAlias$privacyBasePath${fileLocale}$extension"
        if (isFileExistsInAsset(localeFilePath)) {
            return localeFilePath
        } else {
            // The fallback name does not depend on brandAlias and is checked the same way. An
            // empty result makes initContent finish the activity.
            val defaultFilePath = "file:////android_asset/html/oppo-privacy_zh_CN.html"
            return if (isFileExistsInAsset(defaultFilePath)) {
                AppLog.logDebug(TAG, "getLocaleHtml: use default privacy file")
                defaultFilePath
            } else {
                AppLog.logDebug(TAG, "getLocaleHtml: default privacy file not exists")
                ""
            }
        }
    }

    /** 处理 HTML 内的外链或 Intent 协议。 */
    private fun handleUrl(data: Uri) {
        var url = data.toString()
        if (url.startsWith("third://", true)) {
            url = url.replace("third://", "", true)
        }
        // "#Intent" URLs become intents through parseUri, and URLs containing "http" are opened
        // with ACTION_VIEW on the stripped URL. Anything else is ignored, and parse or launch
        // failures are only logged.
        val intent: Intent? = if (url.contains("#Intent")) {
            try {
                Intent.parseUri(url, 0)
            } catch (exception: Throwable) {
                AppLog.logDebug(TAG, "parseUri failed: ${exception.message}")
                null
            }
        } else if (url.contains("http")) {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        } else null

        intent?.let {
            try {
                startActivity(it)
            } catch (exception: Throwable) {
                AppLog.logDebug(TAG, "startActivity failed: ${exception.message}")
            }
        }
    }

    /** 初始化基础控件。 */
    private fun initViews() {
        webView = findViewById(R.id.web_view)
        root = findViewById(R.id.root_layout)
        DI.settings.onPersonalPrivacyPageInit()
    }

    @SuppressLint("SetJavaScriptEnabled")
    /** 初始化 WebView 交互、渐显动画、夜间模式及 JS 通道配置。 */
    private fun initWebView() {
        AppLog.logDebug(TAG, "initWebView")
        webView.apply {
            setBackgroundColor(Color.TRANSPARENT)
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            isLongClickable = true
            // The WebView starts at initialAlpha (0) and stays invisible until onProgressChanged
            // raises it.
            alpha = initialAlpha
            // Exposes NativeBridge to page scripts as android_native; only its
            // @JavascriptInterface methods can be called.
            addJavascriptInterface(NativeBridge(), "android_native")
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest?
                ): Boolean {
                    request?.url?.let { handleUrl(it) }
                    // Returning true for every request keeps navigation out of the WebView. A null
                    // request or URL does nothing.
                    return true
                }
            }

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    if (newProgress == 100) {
                        // Inside this client, alpha resolves to the WebView from the enclosing
                        // apply, so at 100 the page becomes opaque 50 ms later.
                        webView.postDelayed({ alpha = targetAlpha }, 50)
                    }
                }
            }
            settings?.apply {
                javaScriptEnabled = true
                // Asset URLs under android_asset still load with file access turned off.
                allowFileAccess = false
                loadsImagesAutomatically = true
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setSupportMultipleWindows(true)
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // Dark rendering is decided once, from the night mode at initialisation.
                forceDark = if (NightModeUtils.isNightMode(this@PersonalPrivacyActivity)
                ) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
                useWideViewPort = true
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            }
        }
    }

    /** 检查 assets 中是否存在指定协议文件，避免 WebView 加载空路径。 */
    private fun isFileExistsInAsset(createFilePath: String): Boolean {

        val localFileList = assets.list("html")

        // Only the trailing file name is compared against the entries listed in assets/html. For
        // example, a path ending "/<brandAlias>privacy_en_US.html" matches the entry
        // "<brandAlias>privacy_en_US.html". A null listing gives false.
        localFileList?.forEach { localFile ->
            if (createFilePath.endsWith("/$localFile")) {
                AppLog.logDebug(TAG, "isFileExistsInAsset: true, path= $createFilePath")
                return true
            }
        }

        // unable hit in list
        return false
    }

    /** 将下载得到的文本写入本地，失败时改为创建文档。 */
    private fun saveDocument(text: String) {
        // The name is the prefix string, an underscore, the current epoch millis and ".txt", so
        // saves get distinct names unless two land in the same millisecond.
        val filename = "${getString(StringIds.documentFilePrefix)}_${System.currentTimeMillis()}.txt"
        // The text is stored before the write attempt so that the fallback path still has it when
        // onActivityResult's 255 branch runs.
        pendingDocumentText = text
        runCatching {
            DocumentUtils.saveTextToDocuments(this, filename, text)
        }.onFailure { e ->
            AppLog.logDebug(TAG, "write document failed, use media store: ${e.message}")
            // No Snackbar is shown on this path; it appears only after the returned Uri has been
            // written.
            DocumentUtils.createDocument(this, filename)
        }.onSuccess {
            AppLog.logDebug(TAG, "save document success then show tips")
            // onSuccess runs only when saveTextToDocuments did not throw, and the Snackbar then
            // gets no Uri.
            showSnackBar()
        }
    }

    override fun getExtraLayoutId(): Int? = R.layout.activity_personal_privacy

    override fun getScrollView(): View {
        return webView
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // initViews runs before the empty-URL check, so webView and root are assigned even when
        // the activity finishes early, and onDestroy can still release the WebView.
        initViews()

        val localeHtmlUrl = getLocaleHtmlUrl()

        if (TextUtils.isEmpty(localeHtmlUrl)) {
            AppLog.logDebug(TAG, "getLocaleHtml is empty")
            finish()
            return
        }

        initWebView()
        webView.loadUrl(localeHtmlUrl)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, including cancellation, is ignored.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            65535 -> data?.data?.let {
                DocumentUtils.openFileBrowser(this, it)
            }

            255 -> data?.data?.let { documentUri ->
                val text = pendingDocumentText ?: return
                DocumentUtils.writeTextToUri(this, documentUri, text)
                showSnackBar(documentUri)
            }

            else -> Unit
        }
    }

    /** 页面销毁时释放 WebView 和 Snackbar。 */
    override fun onDestroy() {
        releaseWebView()
        snackBar?.j()
        super.onDestroy()
    }

    inner class NativeBridge {
        /** 下载协议文本并保存为文档。 */
        @JavascriptInterface
        @Suppress("unused")
        fun download(content: String?) = runOnUiThread {
            // JavaScript interface calls arrive on a WebView thread, not the main thread, so the
            // save, which ends in a Snackbar, moves to the UI thread. Null content is ignored;
            // other content goes through StringUtils3.unescapeJava, then trimQuotes.
            content?.let { saveDocument(StringUtils3.trimQuotes(StringUtils3.unescapeJava(it))) }
        }

        @JavascriptInterface
        @Suppress("unused")
        fun getUIMode(): Int {
            // Returns the raw uiMode bit field, so the page has to mask out the night bits itself.
            return resources.configuration.uiMode
        }

        @JavascriptInterface
        @Suppress("unused")
        fun getFontScale(): Float {
            return resources.configuration.fontScale
        }

        /**
         * 询问接口是否支持翻译图片
         */
        @JavascriptInterface
        @Suppress("unused")
        fun isSupportMenuTranslate(): Boolean {
            // Each call asks PackageManager again; nothing is cached.
            return checkImageTranslationSupport()
        }
    }
}
