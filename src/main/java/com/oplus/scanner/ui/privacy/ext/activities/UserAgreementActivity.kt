package com.oplus.scanner.ui.privacy.ext.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import com.oplus.scanner.common.utils.DevicesUtils
import com.oplus.scanner.common.utils.LogUtils2
import nightmode.NightModeUtils

class UserAgreementActivity : BaseSecondaryActivity() {

    companion object {

        private const val TAG = "UserAgreementActivity"
    }

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var webView: WebView
    private var snackBar: COUISnackBar? = null

    private var alpha = 0f
    private val baseAlpha = 1f

    override fun getExtraLayoutId(): Int = R.layout.activity_user_agreement

    override fun getScrollView(): View = webView

    override fun initContent(savedInstanceState: Bundle?) {
        initViews()
        val path = getLocaleHtml()
        if (TextUtils.isEmpty(path)) {
            // Finishing here means initWebView never runs for a missing asset.
            LogUtils2.logDebug(TAG, "onContentViewCreate path is empty and finish")
            finish()
            return
        }
        initWebView()
        webView.loadUrl(path)
    }

    override fun onDestroy() {
        clearWebView()
        snackBar?.j()
        super.onDestroy()
    }

    private fun clearWebView() {
        webView.stopLoading()
        webView.clearHistory()
        webView.removeAllViews()
        webView.destroy()
    }

    private fun getLocaleHtml(): String {
        // Only the first configured locale is used, and it is reduced to en_US, zh_HK, zh_TW or
        // zh_CN by substring match.
        val locale = resources.configuration.locales[0]
        var right = "en_US"
        locale?.toString()?.let { str ->
            LogUtils2.logDebug(TAG, "getLocaleHtml locale : $str")
            when {
                str.contains("zh_HK") -> right = "zh_HK"
                str.contains("zh_TW") -> right = "zh_TW"
                str.contains("zh_CN") -> right = "zh_CN"
            }
        }
        // The brand value is joined to user-agreement_ with nothing between them; the fallback
        // below uses the name oppo-user-agreement_zh_CN.html.
        val path = "file:////android_asset/html/" + DevicesUtils.getBrand() + "user-agreement_$right.html"
        return when {
            isFileExistsInAsset(path) -> path
            // Used when the brand- and locale-specific file is absent. If this one is also
            // missing, the empty string makes initContent finish.
            isFileExistsInAsset("file:////android_asset/html/oppo-user-agreement_zh_CN.html") -> {
                LogUtils2.logDebug(TAG, "getLocaleHtml use default privacy file")
                "file:////android_asset/html/oppo-user-agreement_zh_CN.html"
            }

            else -> {
                LogUtils2.logDebug(TAG, "getLocaleHtml default privacy file not exists")
                ""
            }
        }
    }

    private fun initViews() {
        webView = findViewById(R.id.webView)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        // Reported on each initContent, before the asset lookup.
        DI.settings.onUserAgreementShown()
    }

    private fun handleUrl(uri: Uri) {
        var intent: Intent? = null
        val deepLinkScheme = "scanner://"
        var uriString: String = uri.toString()
        if (uriString.startsWith("third://", ignoreCase = true)) {
            uriString = uriString.replace("third://", "", true)
        }
        // The branches are tried in order, so a string containing both #Intent and http is parsed
        // as an intent URI rather than opened as a web link.
        if (uriString.contains("#Intent")) {
            runCatching {
                intent = Intent.parseUri(uriString, 0)
            }.onFailure {
                LogUtils2.logDebug(TAG, "handleUrl parseUri failed : ${it.message}")
            }
        } else if (uriString.contains("http")) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
        } else if (uriString.contains(deepLinkScheme)) {
            runCatching {
                // Deep links are forced to ACTION_VIEW and limited to this app's own package, so
                // only activities in this app can receive them.
                intent = Intent.parseUri(uriString, 0).apply {
                    action = Intent.ACTION_VIEW
                    setPackage(packageName)
                }
            }.onFailure {
                LogUtils2.logDebug(TAG, "handleUrl parseUri deeplink failed : ${it.message}")
            }
        }
        // A null intent, from an unmatched scheme or a failed parse, means nothing is started.
        intent?.let {
            runCatching {
                startActivity(it)
            }.onFailure {
                LogUtils2.logDebug(TAG, "handleUrl startActivity failed : ${it.message}")
            }
        }
    }

    /**
     * 初始化 WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        LogUtils2.logDebug(TAG, "initWebView")
        webView.setBackgroundColor(0x00000000)
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.isLongClickable = true
        webView.alpha = alpha
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                request?.url?.let { uri ->
                    handleUrl(uri)
                }
                // Returning true keeps every navigation inside handleUrl; the WebView never leaves
                // the agreement page on its own.
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(
                view: WebView?,
                newProgress: Int
            ) {
                // The page is revealed 50 ms after progress reports 100, matching the third-party
                // page.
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

        webView.settings.apply {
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
            // The night-mode state when initWebView runs picks the forceDark value; the WebView is
            // not reconfigured later in this class.
            val forceDarkValue = if (NightModeUtils.isNightMode(this@UserAgreementActivity)) {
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
     * This requires the path to end with "/" plus the entry name, so an asset must match the whole
     * file name, not just a fragment of it.
     */
    private fun isFileExistsInAsset(path: String): Boolean {
        assets.list("html")?.forEach {
            if (path.endsWith("/$it")) {
                LogUtils2.logDebug(TAG, "isFileExistsInAsset , path : $path")
                return true
            }
        }
        return false
    }
}
