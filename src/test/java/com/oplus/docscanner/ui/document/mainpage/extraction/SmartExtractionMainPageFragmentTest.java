package com.oplus.docscanner.ui.document.mainpage.extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.docscanner.extract.webview.DocExtractWebview;
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.extract.result.DocExtractResultActivity;
import com.oplus.docscanner.ui.document.mainpage.DocumentMainPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

/**
 * The document tab's smart-extraction sub-page, opened from its tab bar: a photographed page opens the extraction editor, whose save button
 * opens the result page on that page. The extraction service isn't on this host, so the result page
 * tells its web page that the service failed.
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

    @Test
    public void aPhotographedPageGoesThroughTheEditorToTheResultPageWhichReportsTheServiceError()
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

        Bitmap photo = Bitmap.createBitmap(400, 560, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.DKGRAY);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(60, 60, 340, 500, white);
        tab.onBitmapReceived(photo, true, null);
        waitFor(() -> page.getDocumentAdapter().getItemCount() > 0);
        assertEquals(1, cache.getDocumentCount());

        // tapping the page opens the extraction editor
        RecyclerView list = page.getView().findViewById(res.IdRes.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertNotNull(edit);
        assertEquals(ExtractionEditActivity.class.getName(), edit.getComponent().getClassName());

        // its save button opens the result page on the page
        ExtractionEditActivity editor = Robolectric.buildActivity(ExtractionEditActivity.class, edit)
                .setup().visible().get();
        waitFor(() -> false);
        editor.findViewById(resources.IdResources.saveButton).performClick();
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertNotNull(result);
        assertEquals(DocExtractResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getStringArrayListExtra("document_extract_picture_path_list").size());

        // the result page asks the extraction service, which fails: the web page is told so
        DocExtractResultActivity screen = Robolectric.buildActivity(DocExtractResultActivity.class, result)
                .setup().visible().get();
        DocExtractWebview web = screen.findViewById(resources.R.id.web_view);
        String[] script = new String[1];
        waitFor(() -> {
            web.flushPendingMessages(); // as the page does once it has mounted
            script[0] = shadowOf(web).getLastEvaluatedJavascript();
            return script[0] != null && script[0].contains("getPageData") && script[0].contains("-2");
        });
        assertNotNull(script[0]);
        assertTrue(script[0], script[0].contains("getPageData") && script[0].contains("\\\"status\\\":-2"));
    }
}
