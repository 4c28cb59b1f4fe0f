package com.oplus.scanner.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.oplus.scanner.common.utils.FeatureSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import camera.CameraStateManager;

@RunWith(RobolectricTestRunner.class)
public class CameraIntentFilterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private int tabFor(Intent intent) {
        new CameraIntentFilter(activity).handleIntent(activity, intent);
        return CameraStateManager.INSTANCE.currentFeature();
    }

    @Test
    public void theIntentsActionDataOrExtrasChooseTheTab() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(16, tabFor(launcher));
        assertEquals(8, tabFor(new Intent("coloros.intent.action.CAMERA_SCANNER")));
        assertEquals(64, tabFor(new Intent("coloros.intent.action.FORMULA_SCANNER")));
        assertEquals(8, tabFor(new Intent(Intent.ACTION_VIEW, Uri.parse("scanner://main?tab=Translate"))));

        Intent code = new Intent("coloros.intent.action.CODE_SCANNER").putExtra("extra_ocr_barcode_only", true);
        assertEquals(2, tabFor(code));
        assertFalse(FeatureSwitch.instance.getEnabled());
    }

    @Test
    public void theMainPageIntentListsItsFeaturesAndPicksTheDefault() {
        Intent intent = new Intent("coloros.intent.action.SCANNER_MAIN_PAGE")
                .putStringArrayListExtra("scanner_features", new ArrayList<>(Arrays.asList("Qr", "Text")))
                .putExtra("default_feature", "Text");
        assertEquals(4, tabFor(intent));
        assertEquals(Arrays.asList(2, 4), CameraStateManager.INSTANCE.supportedModes());
    }
}
