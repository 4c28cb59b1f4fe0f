package com.oplus.docscanner.ui.document.mainpage.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.oplus.scanner.other.bridge.EmptyBridgeActivity;
import com.oplus.scanner.router.api.init.ComponentInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import analytics.gate.PrivacyPolicyAlert;

/** Another app's "convert_excel" request: its picture goes through the table processor. */
@RunWith(RobolectricTestRunner.class)
public class ExcelBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPictureSentForExcelIsSavedByTheTableProcessor() throws Exception {
        // the document module application stores this context at start; it still waits in
        // src/pending, so the test stores it as that module would
        appcontext.AppContextHolder.INSTANCE.setAppContext(app);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        File picture = new File(app.getCacheDir(), "table.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_bridge"))
                .putExtra("extra_entrance_function", "convert_excel")
                .putExtra("extra_from_package", "com.example.caller")
                .putExtra("pic_uri", Uri.fromFile(picture));
        Activity bridge = Robolectric.buildActivity(EmptyBridgeActivity.class, intent).setup().get();

        File saved = new File(app.getFilesDir(), "document/excel/" + ExcelCacheManager.EXCEL_PHOTO_CACHE_NAME);
        for (int i = 0; i < 300 && !bridge.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(bridge.isFinishing());
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull("the processor saved the picture for the crop screen", photo);
        assertEquals(120, photo.getWidth());
    }
}
