package com.oplus.docscanner.ui.document.mainpage.extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView;
import com.oplus.docscanner.extract.webview.DocExtractWebview;
import com.oplus.docscanner.extract.webview.WebViewJsBridge;
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.extract.result.DocExtractResultActivity;
import com.oplus.docscanner.ui.document.mainpage.DocumentMainPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import capture.HeldCamera;

/**
 * The document tab's smart-extraction sub-page, opened from its tab bar: photographed pages open the
 * extraction editor, which shows them in its pager and whose save button opens the result page on
 * them. The result page loads its web page from the app's assets; the extraction service isn't on
 * this host, so it tells the page that the service failed, and follows the page's swipe and retry.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartExtractionMainPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The scripts the result page's web view ran, in order (each is logged as it runs). */
    private static List<String> scripts() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DocExtractWebview")) {
            if (item.msg.startsWith("evaluateJavascript: script = ")) out.add(item.msg);
        }
        return out;
    }

    private static boolean ran(List<String> scripts, String handler, String... parts) {
        for (String script : scripts) {
            boolean all = script.contains("\"handlerName\":\"" + handler + "\"");
            for (String part : parts) all &= script.contains(part);
            if (all) return true;
        }
        return false;
    }

    @Test
    public void photographedPagesGoThroughTheEditorToTheResultPageWhoseWebPageReportsTheServiceError()
            throws Exception {
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // online, with a validated network: the failure is the service's, not the network's
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        DocumentFileCacheManager cache = DocumentFileCacheManager.Companion.getInstance();
        cache.clearAllCache();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        DocumentMainPageFragment tab = new DocumentMainPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // scan, table, paper restore and smart extraction: the fourth tab (after the bar's leading space)
        LinearLayout tabs = tab.getTabBarLayout().findViewById(res.IdRes.tab_container);
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getCurrentSecondaryFragment() instanceof SmartExtractionMainPageFragment);
        SmartExtractionMainPageFragment page = (SmartExtractionMainPageFragment) tab.getCurrentSecondaryFragment();

        for (int n = 1; n <= 2; n++) {
            Bitmap photo = HeldCamera.pageOnDarkTable();
            tab.onBitmapReceived(photo, true, null);
            int pages = n;
            // the shutter takes the next shot once this one is in the list
            waitFor(() -> cache.getDocumentCount() == pages && page.isWaitingShutter());
        }
        assertEquals(2, cache.getDocumentCount());

        // tapping the first page opens the extraction editor
        RecyclerView list = page.getView().findViewById(res.IdRes.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertNotNull(edit);
        assertEquals(ExtractionEditActivity.class.getName(), edit.getComponent().getClassName());

        // the editor shows the pages in its pager, the first page's picture at once; the pager ends in
        // its add-page item
        ExtractionEditActivity editor = Robolectric.buildActivity(ExtractionEditActivity.class, edit)
                .setup().visible().get();
        COUIViewPager2 pager = editor.findViewById(res.R.id.extraction_view_pager);
        assertNotNull(pager);
        ScannerScaleImageView[] shown = new ScannerScaleImageView[1];
        waitFor(() -> {
            RecyclerView shownPages = (RecyclerView) pager.getChildAt(0);
            RecyclerView.ViewHolder holder = shownPages.findViewHolderForAdapterPosition(pager.getCurrentItem());
            shown[0] = holder == null ? null : holder.itemView.findViewById(res.IdRes.r0);
            return shown[0] != null && shown[0].getDrawable() != null;
        });
        assertEquals(3, pager.getAdapter().getItemCount());
        assertNotNull(shown[0]);
        assertNotNull(shown[0].getDrawable());

        // its save button opens the result page on the pages
        editor.findViewById(resources.IdResources.saveButton).performClick();
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertNotNull(result);
        assertEquals(DocExtractResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getStringArrayListExtra("document_extract_picture_path_list").size());

        // the result page loads its web page, which the app's assets hold
        DocExtractResultActivity screen = Robolectric.buildActivity(DocExtractResultActivity.class, result)
                .setup().visible().get();
        DocExtractWebview web = screen.findViewById(resources.R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://appassets.androidplatform.net/assets/extract/index.html", url);
        WebResourceResponse shell = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        assertEquals("text/html", shell.getMimeType());
        String html = new String(shell.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("WebViewJavascriptBridge = {") && html.contains("_handleMessageFromJava"));

        // once it has loaded, it gets the texts and the pages: page 1 of 2 (shown) and page 2 loading,
        // then the service's failure
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        waitFor(() -> ran(scripts(), "getPageData", "\\\"status\\\":-2", "\\\"current\\\":1"));
        List<String> js = scripts();
        assertTrue(js.toString(), ran(js, "getConstant", "errorNavigation"));
        assertTrue(js.toString(), ran(js, "getPageData",
                "\\\"status\\\":0,\\\"total\\\":2,\\\"current\\\":1,", "\\\"jump\\\":true"));
        assertTrue(js.toString(), ran(js, "getPageData",
                "\\\"status\\\":0,\\\"total\\\":2,\\\"current\\\":2,", "\\\"jump\\\":false"));
        assertTrue(js.toString(), ran(js, "getPageData", "\\\"status\\\":-2,\\\"total\\\":2,\\\"current\\\":1,"));
        assertFalse(screen.findViewById(resources.R.id.bottom_btn_copy).isEnabled());

        // the page's swipe to page 2 and its retry button, as its script calls them
        WebViewJsBridge webPage = (WebViewJsBridge) shadowOf(web).getJavascriptInterface("InjectedJavaObject");
        webPage.nextPage("{\"page\":2,\"total\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 2", ((TextView) screen.findViewById(resources.R.id.page_indicator)).getText().toString());
        ShadowLog.clear();
        webPage.clickNavigation("-2");
        waitFor(() -> ran(scripts(), "getPageData", "\\\"status\\\":-2,\\\"total\\\":2,\\\"current\\\":2,"));
        js = scripts();
        assertTrue(js.toString(), ran(js, "getPageData", "\\\"status\\\":0,\\\"total\\\":2,\\\"current\\\":2,"));
        assertTrue(js.toString(), ran(js, "getPageData", "\\\"status\\\":-2,\\\"total\\\":2,\\\"current\\\":2,"));
    }
}
