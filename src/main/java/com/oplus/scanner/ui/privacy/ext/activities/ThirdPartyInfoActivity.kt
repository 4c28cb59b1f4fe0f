/*
 * Displays a bundled HTML page of third-party information in a WebView, choosing the file by
 * device locale. initContent resolves the asset URL first and finishes the activity when none
 * exists, so initWebView and loadUrl only run with a non-empty path. onDestroy tears the WebView
 * down afterwards. The WebView starts transparent and turns opaque shortly after loading reaches
 * 100 percent. Every navigation the page attempts is intercepted: URLs containing http go to an
 * external ACTION_VIEW activity, and anything else is dropped, while page scripts can call
 * getUIMode through the android_native object.
 */
package com.oplus.scanner.ui.privacy.ext.activities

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
import com.oplus.scanner.R
import com.oplus.scanner.common.base.activities.BaseSecondaryActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.LogUtils2
import nightmode.NightModeUtils
import res.ids.StringIds
import java.util.Locale

class ThirdPartyInfoActivity : BaseSecondaryActivity() {

    companion object {
        private const val TAG = "ThirdPartyInfoActivity"
    }

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var webView: WebView

    /**
     * Starting alpha applied in initWebView; 0 keeps the page hidden until loading completes.
     */
    private var alpha: Float = 0f
    /**
     * Alpha applied 50 ms after progress reaches 100.
     */
    private val baseAlpha = 1f

    override fun getExtraLayoutId(): Int = R.layout.activity_third_party_info

    /**
     * Returns the lateinit WebView, so it is valid only after initViews has assigned it.
     */
    override fun getScrollView(): View = webView

    override fun initContent(savedInstanceState: Bundle?) {
        initViews()
        val path = getLocaleHtml()
        if (TextUtils.isEmpty(path)) {
            LogUtils2.logDebug(TAG, "getLocaleHtml is empty")
            // Finishing before initWebView avoids loading an empty URL when neither asset exists.
            finish()
            return
        }
        initWebView()
        webView.loadUrl(path)
    }

    override fun onDestroy() {
        clearWebView()
        super.onDestroy()
    }

    private fun clearWebView() {
        webView.stopLoading()
        webView.clearHistory()
        webView.removeAllViews()
        webView.destroy()
    }

    private fun getLocaleHtml(): String {
        // Only the first locale in the configuration is considered.
        val locale: Locale? = resources.configuration.locales[0]
        var right = "en_US"
        locale?.toString()?.let { str ->
            LogUtils2.logDebug(TAG, "getLocaleHtml: locale= $str")
            // Matching is by substring. For example, zh_TW_#Hant contains zh_TW and selects zh_TW,
            // while fr_FR matches nothing and keeps en_US.
            when {
                str.contains("zh_HK") -> right = "zh_HK"
                str.contains("zh_TW") -> right = "zh_TW"
                str.contains("zh_CN") -> right = "zh_CN"
            }
        }
        val path = "file:////android_asset/html/third_party_content_$right.html"
        return when {
            isFileExistsInAsset(path) -> path
            // Falls back to the zh_CN page when the locale-specific file is absent. The empty
            // string returned after that tells initContent that neither exists.
            isFileExistsInAsset("file:////android_asset/html/third_party_content_zh_CN.html") -> {
                LogUtils2.logDebug(TAG, "getLocaleHtml: use default privacy file")
                "file:////android_asset/html/third_party_content_zh_CN.html"
            }

            else -> {
                LogUtils2.logDebug(TAG, "getLocaleHtml: default privacy file not exists")
                ""
            }
        }
    }

    private fun initViews() {
        setTitle(StringIds.thirdPartyInfoTitle)
        webView = findViewById(R.id.webView)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        // Reported on every initContent, before the asset lookup, so it fires even when the
        // activity then finishes.
        DI.settings.onThirdPartyInfoShown()
    }

    @Suppress("unused")
    inner class NativeBridge {

        @JavascriptInterface
        fun getUIMode(): Int = resources.configuration.uiMode
    }

    private fun handleUrl(uri: Uri) {
        val uriString: String = uri.toString()
        // Any URL containing http, https included, opens externally. Other schemes produce no
        // intent and are ignored.
        val intent: Intent? = if (uriString.contains("http")) {
            Intent(Intent.ACTION_VIEW, uri)
        } else {
            null
        }
        intent?.let {
            // startActivity throws when no app can handle the intent; that failure is only logged.
            runCatching {
                startActivity(intent)
            }.onFailure {
                LogUtils2.logError(TAG, "handleUrl-startActivity failed: ${it.message}")
            }
        }
    }

    /**
     * 初始化 WebView
     */
    private fun initWebView() {
        LogUtils2.logDebug(TAG, "initWebView")
        webView.setBackgroundColor(0x00000000)
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.isLongClickable = true
        // Begins invisible using the alpha field, which is 0.
        webView.alpha = alpha

        webView.addJavascriptInterface(NativeBridge(), "android_native")

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                request?.url?.let { uri ->
                    handleUrl(uri)
                }
                // Returning true stops the WebView from navigating itself, so the bundled page
                // stays loaded whatever handleUrl does.
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(
                view: WebView?,
                newProgress: Int
            ) {
                // Reveals the page 50 ms after progress reports 100. If 100 is reported again, the
                // same alpha is simply set once more.
                if (newProgress == 100) {
                    webView.postDelayed(
                        {
                            webView.alpha = baseAlpha
                        },
                        50L
                    )
                }
            }
        }

        webView.settings?.apply {
            // 启用JavaScript
            javaScriptEnabled = true
            // 关闭文件访问
            allowFileAccess = false
            // 支持通过动态图片的URL下载图片
            loadsImagesAutomatically = true
            // 启用存储功能
            domStorageEnabled = true

            // 允许JS自动打开窗口
            javaScriptCanOpenWindowsAutomatically = true
            // 支持多窗口
            setSupportMultipleWindows(true)
            // 支持http，https混合
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // The night-mode state at the moment initWebView runs decides the forceDark value.
            val forceDarkValue = if (NightModeUtils.isNightMode(this@ThirdPartyInfoActivity)) {
                    // 强制暗色反转
                    2
                } else {
                    0
                }
            forceDark = forceDarkValue
            // 当 Webview 调用 loadUrl 时，设置适合当前 Webview 的视图范围
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }
    }

    /**
     * Lists the html asset folder and returns true when the path contains any entry name. A null
     * listing yields false.
     */
    private fun isFileExistsInAsset(path: String): Boolean {
        assets.list("html")?.forEach {
            if (path.contains(it)) {
                LogUtils2.logDebug(TAG, "isFileExistsInAsset: true, path= $path")
                return true
            }
        }
        return false
    }
}
