/*
 * Shows a privacy-policy HTML page from the app's assets in a WebView and lets the page's script
 * hand text back to be saved as a document. onCreate builds the views, configures the WebView,
 * picks a locale-specific asset path and loads it, and finishes the activity when no asset
 * matches. Scrolling the page fades in and widens a divider line, while link taps are routed to
 * handleUri instead of loading inside the view. The bridge's download call runs saveTextDocument
 * on the UI thread, which stores the text in pendingContent and writes it; onActivityResult can
 * later write that stored text to a returned Uri and show a snackbar.
 */
package com.coloros.ocrscanner.privacy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.base.ImmersionStyleActivity
import com.coloros.ocrscanner.repository.network.`object`.BrandPrefix
import com.coloros.ocrscanner.translator.screen.utils.TextCodec
import com.coloros.ocrscanner.utils.DocumentHelper
import com.coloros.ocrscanner.utils.LogUtils
import com.garberex.appcompat.darkmode.b_2
import com.garberex.appcompat.snackbar.COUISnackBar
import kotlin.math.abs

/**
 * 个人隐私协议页面：加载 assets/html 对应语言页面并处理下载逻辑。
 */
class PersonalPrivacyActivity : ImmersionStyleActivity() {
    private lateinit var webView: WebView
    private lateinit var rootLayout: CoordinatorLayout
    private lateinit var divider: View
    /**
     * Kept from the divider so updateDividerForScroll can change its width and assign it back.
     */
    private var dividerLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Measured after layout by the runnable posted in initViews, and stays 0 until that runs.
     */
    private var dividerBaseWidth = 0
    private var scrollOffset = 0
    private var scrollFraction = 0f
    /**
     * Starting WebView alpha, so the page stays invisible until loading reaches 100 percent.
     */
    private var webViewAlpha = 0f
    /**
     * Scroll distance over which the divider fades from transparent to opaque.
     */
    private val alphaChangeOffset: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
    }
    /**
     * Further scroll distance, past alphaChangeOffset, over which the divider widens.
     */
    private val widthChangeOffset: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.divider_width_change_offset)
    }
    /**
     * Total extra width the divider can gain, twice the dp_24 dimension.
     */
    private val marginLeftRight: Int by lazy {
        resources.getDimensionPixelOffset(R.dimen.dp_24) * 2
    }
    private val targetAlpha = 1f
    private var snackBar: COUISnackBar? = null

    companion object {
        private const val TAG: String = "PersonalPrivacyActivity"
        private const val ASSET_HTML_PATH = "file:////android_asset/html/"
        private const val PRIVACY_FILE_PREFIX = "privacy_"
        private const val HTML_SUFFIX = ".html"
        private const val DEFAULT_PRIVACY_HTML = "file:////android_asset/html/oppo-privacy_zh_CN.html"
        private const val THIRD_PARTY_SCHEME = "third://"
        private const val LOCALE_ZH_CN = "zh_CN"
        private const val LOCALE_ZH_HK = "zh_HK"
        private const val LOCALE_ZH_TW = "zh_TW"
        private const val LOCALE_EN_US = "en_US"
        private const val REQUEST_CODE_DOWNLOAD_URI = 0xFF
        private const val REQUEST_CODE_DOCUMENT_URI = 0xFFFF
        private const val ALPHA_DELAY_MS = 50L
        private const val SNACK_BAR_DURATION = 2000
        private const val SNACK_BAR_DELAY_MS = 200L

        /**
         * Lives in the companion, so every instance shares it; onActivityResult writes this text
         * to the Uri it receives.
         */
        private var pendingContent: String? = null
    }

    /**
     * Stops and destroys the WebView; onDestroy calls it before super, and the view must not be
     * used afterwards.
     */
    private fun releaseWebView() {
        with(webView) {
            stopLoading()
            clearHistory()
            removeAllViews()
            destroy()
        }
    }

    /**
     * 根据系统语言定位对应的隐私协议文件，失败时回退默认文件。
     */
    private fun getLocaleHtml(): String {
        // Matching is by substring of the first locale's string, checked in the order HK, TW, CN;
        // for example zh_HK_#Hant gives zh_HK, and fr_FR falls back to en_US.
        val locale = resources.configuration.locales[0]?.toString()
        val localSuffix = when {
            locale?.let {
                LogUtils.c(TAG, "getLocaleHtml: locale= $locale")
                it.contains(LOCALE_ZH_HK)
            } == true -> LOCALE_ZH_HK
            locale?.contains(LOCALE_ZH_TW) == true -> LOCALE_ZH_TW
            locale?.contains(LOCALE_ZH_CN) == true -> LOCALE_ZH_CN
            else -> LOCALE_EN_US
        }
        val file = "$ASSET_HTML_PATH${BrandPrefix.get()}$PRIVACY_FILE_PREFIX$localSuffix$HTML_SUFFIX"
        // Tries the locale file, then the fixed default, and otherwise returns an empty string,
        // which onCreate treats as a reason to finish.
        val result = when {
            isAssetExists(file) -> file
            isAssetExists(DEFAULT_PRIVACY_HTML) -> {
                LogUtils.c(TAG, "getLocaleHtml: use default privacy file")
                DEFAULT_PRIVACY_HTML
            }
            else -> {
                LogUtils.c(TAG, "getLocaleHtml: default privacy file not exists")
                ""
            }
        }
        return result
    }

    private fun handleUri(uri: Uri) {
        var uriString = uri.toString()
        if (uriString.startsWith(THIRD_PARTY_SCHEME, true)) {
            uriString = uriString.replace(THIRD_PARTY_SCHEME, "", true)
        }
        // A string containing #Intent is parsed as an intent URI, one containing http opens as a
        // view action, and anything else is ignored; parse and launch failures are only logged.
        val intent = when {
            uriString.contains("#Intent") -> runCatching { Intent.parseUri(uriString, 0) }
                .onFailure { LogUtils.c(TAG, "parseUri failed: ${it.message}") }
                .getOrNull()
            uriString.contains("http") -> Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
            else -> null
        }
        intent?.runCatching { startActivity(this) }
            ?.onFailure { LogUtils.c(TAG, "startActivity failed: ${it.message}") }
    }

    private fun initViews() {
        webView = findViewById(R.id.web_view)
        rootLayout = findViewById(R.id.content)
        divider = findViewById(R.id.divider_line)
        dividerLayoutParams = divider.layoutParams
        // Width is read in a posted runnable because it is still zero before the first layout
        // pass.
        divider.post { dividerBaseWidth = divider.width }
    }

    private fun initWebView() {
        LogUtils.c(TAG, "initWebView")
        webView.apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            isLongClickable = true
            alpha = webViewAlpha
            // Exposes NativeBridge to page script under the name android_native.
            addJavascriptInterface(NativeBridge(), "android_native")
            webViewClient = object : WebViewClient() {
                // Returning true keeps every link out of this WebView, so handleUri alone decides
                // whether an outside activity opens.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    request?.url?.let { handleUri(it) }
                    return true
                }
            }

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // The page fades in only once progress reaches 100, through an alpha change
                    // posted 50 ms later.
                    if (newProgress == 100) {
                        postDelayed({ alpha = targetAlpha }, ALPHA_DELAY_MS)
                    }
                }
            }

            settings.apply {
                javaScriptEnabled = true
                allowFileAccess = false
                loadsImagesAutomatically = true
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                supportMultipleWindows = true // 解除对 WebView 中 window.open 限制
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // The forceDark setting exists only from API 29 (Q), so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    forceDark =
                        if (b_2.b(this@PersonalPrivacyActivity)) {
                            WebSettings.FORCE_DARK_ON
                        } else {
                            WebSettings.FORCE_DARK_OFF
                        }
                } // 深色模式下强制 WebView 深色
                useWideViewPort = true
                loadWithOverviewMode = true
                // 文本自适应
                layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            }
        }
    }

    private fun isAssetExists(path: String): Boolean {
        // Lists assets/html on each call and compares file names only, so the directory part of
        // the path is not checked.
        val assetFiles = assets.list("html")
        assetFiles?.forEach {
            // A path counts as present when it ends with the name of a file listed under
            // assets/html. A null or empty listing gives false.
            if (path.endsWith("/$it")) {
                LogUtils.c(TAG, "isFileExistsInAsset: true, path= $path")
                return true
            }
        }
        return false
    }

    /**
     * Receives the WebView's vertical scroll position; divider alpha rises linearly from 0 to 1
     * over the first alphaChangeOffset pixels, so scrollY at half that offset gives alpha 0.5.
     */
    private fun updateDividerForScroll(scrollY: Int) {
        val alphaDelta = if (scrollY > alphaChangeOffset) alphaChangeOffset else scrollY
        divider.alpha = abs(alphaDelta) * 1.0f / alphaChangeOffset

        // Width only starts growing past alphaChangeOffset, and the fraction is capped at 1.
        // For example, scrollY 60 past alphaChangeOffset with widthChangeOffset 120 adds half of marginLeftRight.
        scrollOffset = if (scrollY > alphaChangeOffset) minOf(scrollY - alphaChangeOffset, widthChangeOffset) else 0
        scrollFraction = abs(scrollOffset) * 1.0f / widthChangeOffset

        // Base width plus the scaled extra, assigned back so the layout picks up the new width.
        dividerLayoutParams?.width = (dividerBaseWidth + marginLeftRight * scrollFraction).toInt()
        divider.layoutParams = dividerLayoutParams
    }

    /**
     * The text goes into pendingContent first so a later onActivityResult can still write it; if
     * writeDocument throws, saveWithMediaStore runs instead and this method shows no snackbar.
     */
    private fun saveTextDocument(content: String) {
        // The app name plus the current time in milliseconds, so repeated saves normally get
        // different names.
        val fileName = "${getString(R.string.app_name)}_${System.currentTimeMillis()}.txt"
        pendingContent = content
        runCatching {
            DocumentHelper.writeDocument(this, fileName, content)
        }.onFailure { throwable ->
            LogUtils.c(TAG, "write document failed, use media store: ${throwable.message}")
            DocumentHelper.saveWithMediaStore(this, fileName)
        }.onSuccess {
            LogUtils.c(TAG, "save document success then show tips")
            showSaveSnackBar(null)
        }
    }

    private fun showSaveSnackBar(uri: Uri?) {
        // Any current snackbar goes through k() before the replacement is built on the root layout
        // 200 ms later.
        snackBar?.k()
        rootLayout.postDelayed({
            snackBar = COUISnackBar.s(
                rootLayout,
                resources.getString(R.string.saved_to_file_manager),
                SNACK_BAR_DURATION
            ).apply {
                u(R.string.action_see) {
                    // With a Uri the action opens that document; without one, openUri is called
                    // with null.
                    if (uri != null) {
                        DocumentHelper.openDocument(this@PersonalPrivacyActivity, uri)
                    } else {
                        DocumentHelper.openUri(this@PersonalPrivacyActivity, null)
                    }
                }
                w()
            }
        }, SNACK_BAR_DELAY_MS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled: the download code writes pendingContent to the
        // returned Uri and shows the snackbar for it, and the document code opens the returned
        // tree Uri.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_DOWNLOAD_URI -> data?.data?.let { uri ->
                    pendingContent?.let { content ->
                        DocumentHelper.writeContentToUri(this, uri, content)
                        showSaveSnackBar(uri)
                    }
                }
                REQUEST_CODE_DOCUMENT_URI -> data?.data?.let { treeUri ->
                    DocumentHelper.openUri(this, treeUri)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_privacy)
        initViews()
        initWebView()
        val htmlUrl = getLocaleHtml()
        // An empty path means neither the locale file nor the default was found among the assets.
        if (TextUtils.isEmpty(htmlUrl)) {
            finish()
        }
        webView.loadUrl(htmlUrl)
        // 监听 WebView 内容滚动
        webView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            updateDividerForScroll(scrollY)
        }
    }

    override fun onDestroy() {
        // The WebView is released and the snackbar passed to k() before super.onDestroy runs.
        releaseWebView()
        snackBar?.k()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home item closes the page, and every other item goes to the base class.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getViewById(id: Int): View? {
        // Caches lookups per id; when findViewById gives null, the return leaves the whole method
        // without caching, so the same id is looked up again on the next call.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * The WebView calls these methods from page script on its own thread, not the UI thread, which
     * is why download switches with runOnUiThread.
     */
    inner class NativeBridge {
        @JavascriptInterface
        fun download(htmlContent: String?) {
            // A null argument does nothing; otherwise the string passes through
            // TextCodec.decodeContent and then TextCodec.restore before it is saved.
            runOnUiThread {
                htmlContent?.let { content ->
                    saveTextDocument(TextCodec.restore(TextCodec.decodeContent(content)))
                }
            }
        }

        @JavascriptInterface
        fun getFontScale(): Float {
            return resources.configuration.fontScale
        }

        @JavascriptInterface
        fun getUIMode(): Int {
            return resources.configuration.uiMode
        }
    }
}
