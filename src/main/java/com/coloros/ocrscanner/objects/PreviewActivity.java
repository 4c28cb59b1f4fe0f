/*
 * Shows the web page whose address arrives in the launching intent's url extra inside a WebView,
 * and switches among a loading view, the page and a blank error page. The WebViewClient drives
 * that switch: onPageStarted shows loading and clears the error flag, onReceivedError sets the
 * flag, and onPageFinished reads it to show either the error page or the page, then pushes the
 * network type to the page's script. The WebChromeClient puts a full-screen custom view in place
 * of the WebView, and back, pause and destroy handling undo that view and release the WebView.
 */
package com.coloros.ocrscanner.objects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.utils.ConnectivityUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.widget.BlankPage;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 展示传入链接对应网页的界面
 */
public class PreviewActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    private static final String TAG = "PreviewActivity";
    private static final String NETWORK_KEY = "network";

    private ViewGroup mRootLayout;
    private LinearLayout mLoadingLayout;
    private BlankPage mBlankPage;
    private WebView mWebView;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Set to true when back navigation moves through the WebView history, and cleared when a new
     * URL is about to load or a page finishes; it is only read for logging.
     */
    private boolean mIsGoBack;
    /**
     * Error flag for the page load in progress: reset in onPageStarted, set in onReceivedError,
     * and read in onPageFinished, so it relies on that callback order.
     */
    private boolean mHasError;

    /**
     * Must run after setContentView, since it looks up every view from the inflated layout and
     * wires both client objects into the WebView before onCreate loads the URL.
     */
    private void initViews() {
        LogUtils.debug(TAG, "initViews.");
        mRootLayout = findViewById(R.id.root);
        mLoadingLayout = findViewById(R.id.loading);
        mBlankPage = findViewById(R.id.blank_page);
        // Retry from the error page reloads the current URL; the load runs through onPageStarted
        // again, which shows the loading view and clears the error flag.
        mBlankPage.setOnRefreshListener(new BlankPage.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setBackgroundColor(Color.BLACK);
        mWebView.setWebChromeClient(mWebChromeClient);

        // Removes these JavaScript interface names from the WebView so page script cannot reach
        // objects under them.
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName(StandardCharsets.UTF_8.name());
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Mixed-content mode exists only from Lollipop on, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lays the page out at its declared viewport width and starts it zoomed out so the whole
        // width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // All three file-access settings are off, so pages loaded here cannot read local files or
        // reach file URLs.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);

        // The cache mode is chosen once, when the views are set up: online loads follow normal
        // cache rules, while offline loads use any cached copy even if it has expired.
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    private void showWebView() {
        mLoadingLayout.setVisibility(View.GONE);
        mBlankPage.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes a JSON object such as {"network": "<type>"} to the page's webviewInit function. It
     * does nothing unless the WebView is visible, which is why onPageFinished calls it only after
     * showWebView.
     */
    private void sendClientStatusToWeb() {
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            try {
                final String isNetworkConnected = ConnectivityUtils.getNetworkType(this);

                JSONObject object = new JSONObject();
                object.put(NETWORK_KEY, isNetworkConnected);
                LogUtils.debug(TAG, "sendClientStatusToWeb object =" + object);
                final String json = object.toString();
                // The script call is posted to the WebView's message queue, so it runs after the
                // current callback returns instead of inside it.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON text is wrapped in single quotes, so the page receives it as a
                        // string argument and must parse it itself.
                        mWebView.loadUrl("javascript:webviewInit('" + json + "')");
                    }
                });
            } catch (Exception e) {
                LogUtils.debug(TAG, "sendClientStatusToWeb e =" + e);
            }
        } else {
            LogUtils.debug(TAG, "sendClientStatusToWeb mWebView is null or not visible");
        }
    }

    /**
     * The code shown comes from ConnectivityUtils, not from the WebView's own error callback, and
     * the blank page always gets the server-data-error text.
     */
    private void showErrorPage(int errorCode) {
        mLoadingLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        mBlankPage.setVisibility(View.VISIBLE);
        mBlankPage.updateNetworkState(errorCode, R.string.server_data_error);
    }

    private void showLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mBlankPage.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
    }

    /**
     * Page lifecycle callbacks that decide which of the three views is visible.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.debug(TAG, "onPageFinished. url = " + url + ", mIsGoBack = " + mIsGoBack);
            mIsGoBack = false;
            // Example: for a load that fails, onPageStarted sets the flag to false,
            // onReceivedError sets it to true, and then this branch shows the error page instead
            // of the page.
            if (mHasError) {
                int errorCode = ConnectivityUtils.getNetworkErrorCode();
                showErrorPage(errorCode);
            } else {
                showWebView();
                sendClientStatusToWeb();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.debug(TAG, "onPageStarted. url = " + url);
            showLoading();
            mHasError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.debug(TAG, "onReceivedError. errorCode = " + errorCode + " , description = " + description
                    + " , failingUrl = " + failingUrl);
            mHasError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.debug(TAG, "shouldOverrideUrlLoading. url = " + url);
            mIsGoBack = false;
            // Returning false lets the WebView load the new URL itself, so links stay inside this
            // activity.
            return false;
        }
    };

    /**
     * Handles full-screen custom views, such as video, that the page requests; only one can be
     * shown at a time.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onHideCustomView() {
            LogUtils.debug(TAG, "onHideCustomView.");
            // A hide request with no custom view showing is ignored, so calling this twice (for
            // example from back and then pause) does nothing the second time.
            if (mCustomView == null) {
                LogUtils.debug(TAG, "onHideCustomView. The mCustomView is null!");
                return;
            }
            mWebView.setVisibility(View.VISIBLE);
            mRootLayout.removeView(mCustomView);
            mCustomView = null;

            // The callback is told once that the view is hidden and then cleared, so it is never
            // notified twice.
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.debug(TAG, "onProgressChanged. newProgress = " + newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtils.debug(TAG, "onReceivedTitle. title = " + title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            LogUtils.debug(TAG, "onShowCustomView. view = " + view);
            // A second show request while one custom view is already up is rejected at once by
            // telling its callback the view is hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            mCustomViewCallback = callback;
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // A value of -1 equals RelativeLayout.TRUE, so the rule is turned on.
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            mCustomView.setBackgroundColor(Color.BLACK);
            mRootLayout.addView(mCustomView, relativeParams);
            // The WebView stays hidden until onHideCustomView makes it visible again.
            mWebView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onContentViewSet() {
        // Draws a transparent status bar with dark icons and installs the toolbar as the action
        // bar with an up arrow.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View view = window.getDecorView();
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setSupportActionBar((COUIToolbar) findViewById(R.id.tool_bar));
        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a custom view, then steps back through page history, and only finishes
        // the activity when neither applies.
        if (mCustomView != null) {
            mWebChromeClient.onHideCustomView();
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            mIsGoBack = true;
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and the URL is loaded only after the clients
        // and settings are in place, so the first page already gets the callbacks.
        setContentView(R.layout.activity_web_page);

        initViews();
        String url = getIntent().getStringExtra(EXTRA_URL);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "onDestroy.");
        super.onDestroy();

        if (mWebView != null) {
            // The WebView is detached from its parent and its clients are cleared before destroy,
            // so late callbacks cannot reach the activity's views.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.clearHistory();
            mWebView.clearCache(false);
            mWebView.clearView();
            mWebView.destroyDrawingCache();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button finishes the activity, and the item still goes on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LogUtils.debug(TAG, "onPause.");
        super.onPause();
        // Any full-screen custom view is closed before the WebView is paused, so the activity
        // never comes back with the WebView hidden behind it.
        if (mCustomView != null) {
            mWebChromeClient.onHideCustomView();
        }
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.debug(TAG, "onResume.");
        super.onResume();
        // Resumes the WebView that onPause paused.
        mWebView.onResume();
    }
}
