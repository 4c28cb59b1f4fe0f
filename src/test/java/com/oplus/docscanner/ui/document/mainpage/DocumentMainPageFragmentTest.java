package com.oplus.docscanner.ui.document.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.docscanner.common.core.mainpage.SecondaryMainPageFragment;
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.mainpage.common.CommonDocumentMainPageFragment;
import com.oplus.docscanner.ui.document.mainpage.excel.ExcelMainPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.scan.ui.DocumentScanMainPageFragment;
import capture.HeldCamera;

/** The document tab's page opens on the scan sub-page, switches to the table sub-page, and a photo joins the scan's page list. */
@RunWith(RobolectricTestRunner.class)
public class DocumentMainPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScanSubPageTakesAPhotoIntoItsPagesAndTheTableTabSwitchesPages() throws Exception {
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        DocumentFileCacheManager.Companion.getInstance().clearAllCache();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DocumentMainPageFragment page = new DocumentMainPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();

        SecondaryMainPageFragment scan = page.getCurrentSecondaryFragment();
        assertTrue(scan instanceof DocumentScanMainPageFragment);

        // a page photographed on a dark table
        Bitmap photo = HeldCamera.pageOnDarkTable();
        page.onBitmapReceived(photo, true, null);
        // the page is counted in the cache before the sub-page's list shows it
        for (int i = 0; i < 500 && (DocumentFileCacheManager.Companion.getInstance().getDocumentCount() == 0
                || ((CommonDocumentMainPageFragment) scan).getDocumentAdapter().getItemCount() == 0); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertEquals(1, DocumentFileCacheManager.Companion.getInstance().getDocumentCount());
        assertTrue(((CommonDocumentMainPageFragment) scan).getDocumentAdapter().getItemCount() > 0);

        // the tab bar's second button opens the table sub-page
        LinearLayout bar = page.getTabBarLayout();
        assertNotNull("scan and table pages give a tab bar", bar);
        LinearLayout tabs = bar.findViewById(res.IdRes.tab_container);
        tabs.getChildAt(2).performClick();
        idle();
        assertTrue(page.getCurrentSecondaryFragment() instanceof ExcelMainPageFragment);
    }
}
