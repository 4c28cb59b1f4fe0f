/*
 * Configures a WebView with fixed settings and forwards its client callbacks to one optional
 * WebListener. The constructor turns off overscroll, scrollbars and long-press handling, applies
 * the settings, and installs a WebViewClient and a WebChromeClient that relay page events to the
 * listener. URL loads that pass through shouldOverrideUrlLoading go to AppUtils.openUrl instead of
 * loading in this view. Network images stay blocked until a page finishes, and after destroy()
 * both loadUrl overloads do nothing.
 */
package com.coloros.ocrscanner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.coloros.ocrscanner.utils.AppUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class CustomWebView extends WebView {

    private static final String TAG = "CustomWebView";
    private static final int TEXT_ZOOM = 100;
    private static final int FIXED_FONT_SIZE = 13;

    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private WebListener webListener;
    /**
     * Set only at the end of destroy(); both loadUrl overrides check it.
     */
    private boolean destroyed;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        this.setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        configureSettings();
        setupClients();

        // Returning true consumes every long press, so it does not reach the WebView's own
        // handling.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setDefaultFixedFontSize(FIXED_FONT_SIZE);
        webSetting.setNeedInitialFocus(false);
        webSetting.setAllowContentAccess(false);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages load from the network rather than the HTTP cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(false);

        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName(StandardCharsets.UTF_8.name());

        webSetting.setTextZoom(TEXT_ZOOM);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setLoadsImagesAutomatically(true);
        // Paired with the unblock in onPageFinished below, so a page's text renders before network
        // images load.
        webSetting.setBlockNetworkImage(true);
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setSaveFormData(true);
        webSetting.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Each client is built only when absent, so a repeat call reinstalls the same instances.
     */
    private void setupClients() {
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public void onPageCommitVisible(android.webkit.WebView view, String url) {
                    if (webListener != null) {
                        webListener.onPageCommitVisible2(view, url);
                    }
                }

                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {
                    if (webListener != null) {
                        webListener.onPageFinished2(view, url);
                    }
                    // 等页面渲染完成后再设置图片允许自动加载
                    android.webkit.WebSettings webSettings = getSettings();
                    // This stays off for later pages too, since nothing sets the block again.
                    webSettings.setBlockNetworkImage(false);
                }

                @Override
                public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                    if (webListener != null) {
                        webListener.onPageStarted2(view);
                    }
                }
                @Override
                public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                    if (webListener != null) {
                        webListener.onReceivedError2(view, errorCode, description, failingUrl);
                    }
                }
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    // Returning true stops the view from loading the URL itself; the URL is handed
                    // to AppUtils.openUrl instead.
                    AppUtils.openUrl(getContext(), url);
                    return true;
                }
            };
        }
        setWebViewClient(webViewClient);

        if (webChromeClient == null) {
            webChromeClient = new WebChromeClient() {
                @Override
                public void onHideCustomView() {
                    // The view hides itself while a custom view is shown and reappears here; the
                    // listener receives the custom view to display.
                    setVisibility(View.VISIBLE);
                    if (webListener != null) {
                        webListener.onHideCustomView2();
                    }
                }
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    setVisibility(View.GONE);
                    if (webListener != null) {
                        webListener.onShowCustomView2(view, callback);
                    }
                }
            };
        }
        setWebChromeClient(webChromeClient);
    }

    @Override
    public void destroy() {
        // Removes both forwarding clients and the listener before super.destroy(), then sets
        // destroyed so later loadUrl calls are ignored.
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        clearHistory();
        clearCache(false);
        clearView();
        destroyDrawingCache();
        setOnWebListener(null);
        removeAllViews();
        super.destroy();
        destroyed = true;
    }

    @Override
    public void loadUrl(String url) {
        if (!destroyed) {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (!destroyed) {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    public void setOnWebListener(WebListener listener) {
        webListener = listener;
    }

    public interface WebListener {
        void onPageCommitVisible2(android.webkit.WebView view, String url);

        void onPageFinished2(android.webkit.WebView view, String url);

        void onPageStarted2(android.webkit.WebView view);

        void onHideCustomView2();

        void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback);

        void onReceivedError2(android.webkit.WebView view, int errorCode, String description, String failingUrl);
    }
}
