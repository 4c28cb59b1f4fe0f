package com.oplus.scanner.other.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.oplus.scanner.router.api.init.ComponentInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import analytics.gate.PrivacyPolicyAlert;
import appcontext.AppContextHolder;

/** Another app hands a table photo to the bridge's convert_excel entrance: the excel processor keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeExcelEntranceTest {

    @Test
    public void theTablePhotoIsSavedByTheRegisteredExcelProcessorAndTheBridgeCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the document module application stores this context at start; it still waits in
        // src/pending, so the test stores it as that module would
        AppContextHolder.INSTANCE.setAppContext(app);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Bitmap table = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        table.eraseColor(Color.WHITE);
        File file = new File(app.getCacheDir(), "table.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            table.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File saved = new File(app.getFilesDir(), "document/excel/photo_excel_cache.jpg");
        saved.delete();

        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_bridge"))
                .putExtra("extra_entrance_function", "convert_excel")
                .putExtra("extra_from_package", "com.example.files")
                .putExtra("pic_uri", Uri.fromFile(file));
        Activity bridge = Robolectric.buildActivity(EmptyBridgeActivity.class, intent).setup().get();
        for (int i = 0; i < 400 && !bridge.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(bridge.isFinishing());
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(160, photo.getWidth());
        assertEquals(120, photo.getHeight());
    }
}
