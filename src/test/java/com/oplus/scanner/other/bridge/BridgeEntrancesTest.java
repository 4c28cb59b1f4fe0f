package com.oplus.scanner.other.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.coloros.ocrscanner.repository.barcode.BarCodeResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanner.common.core.others.DetectTemp;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.oplus.scanner.screentrans.ui.ScreenContentShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import analytics.gate.PrivacyPolicyAlert;

/** The bridge's entrances that take the screen or the caller's pictures and open their part's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeEntrancesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consentAndPermissions() {
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    private Intent startedBy(String function, Intent extras, String tag) throws Exception {
        String wanted = ComponentInit.findRouterClass(tag).getName();
        return startedBy(function, extras,
                next -> next.getComponent() != null && wanted.equals(next.getComponent().getClassName()));
    }

    private Intent startedBy(String function, Intent extras, java.util.function.Predicate<Intent> wanted) throws Exception {
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_bridge"))
                .putExtra("extra_entrance_function", function)
                .putExtra("extra_from_package", "com.example.caller");
        if (extras != null) intent.putExtras(extras);
        Robolectric.buildActivity(EmptyBridgeActivity.class, intent).setup();
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && wanted.test(next)) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void theShoppingAndObjectEntrancesTakeTheScreenForTheCapturePage() throws Exception {
        ShadowSystemProperties.override("ro.build.version.oplus.api", "34");
        Bitmap screen = Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
                app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        ScreenContentShadow.screen = screen;
        for (String function : new String[] {"screen_shopping", "assistant_screen_object_recognition"}) {
            DetectTemp.INSTANCE.saveTempBitmap(null);
            Intent opened = startedBy(function, null, "activity_capture_ext");
            assertNotNull(function + " opened no capture page", opened);
            Bitmap kept = DetectTemp.INSTANCE.loadTempBitmap();
            assertNotNull(function + " kept no screen", kept);
            assertEquals(Color.RED, kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2));
        }
    }

    @Test
    public void theDocumentEntrancesCopyTheCallersPicturesForTheEditor() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File picture = new File(app.getCacheDir(), "page" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40 + i * 10, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(picture));
        }
        for (String function : new String[] {"convert_doc", "convert_hq_doc"}) {
            Intent opened = startedBy(function, new Intent().putParcelableArrayListExtra("pic_uri_list", uris),
                    "activity_document_edit");
            assertNotNull(function + " opened no editor", opened);
            ArrayList<String> pages = opened.getStringArrayListExtra("pic_list");
            assertEquals(function, 2, pages.size());
            for (String page : pages) assertTrue(page, new File(page).length() > 0);
            assertEquals(50, android.graphics.BitmapFactory.decodeFile(pages.get(1)).getWidth());
        }
    }

    @Test
    public void theDirectImageAndProductEntrancesOpenTheResultPanelOnTheGivenPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Intent extras = new Intent().putExtra("to_recognize_bitmap_array", bytes.toByteArray());
        Intent opened = startedBy("direct_screen_image", extras, "activity_panel_ext");
        assertNotNull("the picture opened no result panel", opened);
        assertNotNull(opened.getStringExtra("panel_result_key"));
        assertEquals(120, DetectTemp.INSTANCE.loadTempBitmap().getWidth());
        // the product search looks at the picture already kept
        assertNotNull("the product search opened no result panel", startedBy("direct_search_for_product", null, "activity_panel_ext"));
    }

    @Test
    public void aSelectionReachingPastThePicturesRightEdgeStillOpensTheResultPanel() throws Exception {
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // the selection starts at x 80 and is 80 wide, so it ends 40 past the picture
        Intent extras = new Intent().putExtra("to_recognize_bitmap_array", bytes.toByteArray())
                .putExtra("select_area", new android.graphics.Rect(80, 10, 160, 70));
        assertNotNull("the picture opened no result panel", startedBy("direct_screen_image", extras, "activity_panel_ext"));
    }

    @Test
    public void theBarcodeEntranceDecodesTheCodeOnTheScreenAndOpensItsLink() throws Exception {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
        String link = "https://www.example.com/menu?id=7";
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap screen = Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
                app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.WHITE);
        int left = (screen.getWidth() - 300) / 2;
        int top = (screen.getHeight() - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) screen.setPixel(left + x, top + y, Color.BLACK);
            }
        }
        ScreenContentShadow.screen = screen;
        Intent opened = startedBy("assistant_screen_barcode", null, next -> Intent.ACTION_VIEW.equals(next.getAction()));
        assertNotNull("the code on the screen opened nothing", opened);
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void theBarcodeEntranceRoutesTheCodeThatTheCallerAlreadyRead() throws Exception {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
        BarCodeResult code = new BarCodeResult(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "tel:5551234",
                com.oplus.scanengine.common.data.BarcodeFormat.QR_CODE, new android.graphics.Rect(0, 0, 10, 10), "QR_CODE", "test");
        Intent opened = startedBy("barcode", new Intent().putExtra("barcode", code),
                next -> Intent.ACTION_DIAL.equals(next.getAction()));
        assertNotNull("the caller's code was not routed", opened);
        assertEquals("tel:5551234", opened.getDataString());
    }
}
