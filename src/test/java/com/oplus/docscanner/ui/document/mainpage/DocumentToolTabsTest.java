package com.oplus.docscanner.ui.document.mainpage;

import static com.oplus.scanner.ui.main.CameraHomeTabsTest.hasTab;
import static com.oplus.scanner.ui.main.CameraHomeTabsTest.home;
import static com.oplus.scanner.ui.main.CameraHomeTabsTest.pickTab;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.oplus.docscanner.ui.document.mainpage.excel.ExcelMainPageFragment;
import com.oplus.docscanner.ui.document.mainpage.extraction.SmartExtractionMainPageFragment;
import com.oplus.docscanner.ui.document.mainpage.formula.FormulaMainPageFragment;
import com.oplus.scanner.ui.main.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import analytics.gate.PrivacyPolicyAlert;
import pritaro.DocumentPaperRestoreFragment;

/**
 * On a device that declares the document-scan feature, the camera home shows the Document and
 * Formula tabs; the Document tab's smart-extraction button and the Formula tab open their pages,
 * and the table and paper-restore entrances open the Document tab on their own sub-pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentToolTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Fragment> T shown(CameraActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void theDocumentAndFormulaTabsOpenTheirPages() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature("com.oplus.feature.hq_doc_scan_enable", true);
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        CameraActivity home = home("coloros.intent.action.OBJECT_SCANNER");
        String document = app.getString(res.StringResources.document_main_page_title);
        String formula = app.getString(strings.StringResources.formulaTitle);
        assertTrue(hasTab(home, document) && hasTab(home, formula));

        pickTab(home, document);
        DocumentMainPageFragment tab = shown(home, DocumentMainPageFragment.class);
        // scan, table, paper restore and smart extraction: the fourth button (after the bar's leading space)
        LinearLayout buttons = tab.getTabBarLayout().findViewById(res.IdRes.tab_container);
        buttons.getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tab.getCurrentSecondaryFragment() instanceof SmartExtractionMainPageFragment);

        pickTab(home, formula);
        shown(home, FormulaMainPageFragment.class);
    }

    @Test
    public void theTableAndPaperRestoreEntrancesOpenTheirSubPages() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature("com.oplus.feature.hq_doc_scan_enable", true);
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);

        CameraActivity table = home("coloros.intent.action.EXCEL_SCANNER");
        assertTrue(shown(table, DocumentMainPageFragment.class).getCurrentSecondaryFragment()
                instanceof ExcelMainPageFragment);
        CameraActivity restore = home("coloros.intent.action.PAPER_RESTORE_SCANNER");
        assertTrue(shown(restore, DocumentMainPageFragment.class).getCurrentSecondaryFragment()
                instanceof DocumentPaperRestoreFragment);
    }
}
