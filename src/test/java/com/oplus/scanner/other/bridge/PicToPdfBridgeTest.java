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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.oplus.scanner.router.api.init.ComponentInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import analytics.gate.PrivacyPolicyAlert;

/** Another app's "pic_to_pdf" request: its pictures are copied and handed to the images-to-PDF screen. */
@RunWith(RobolectricTestRunner.class)
public class PicToPdfBridgeTest {

    @Test
    public void sharedPicturesOpenTheImagesToPdfScreenOnTheirCopies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        File picture = new File(app.getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_bridge"))
                .putExtra("extra_entrance_function", "pic_to_pdf")
                .putExtra("extra_from_package", "com.example.caller")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        Activity bridge = Robolectric.buildActivity(EmptyBridgeActivity.class, intent).setup().get();

        for (int i = 0; i < 3000 && !bridge.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(bridge.isFinishing());
        Intent started = shadowOf(bridge).getNextStartedActivity();
        assertNotNull("the images-to-PDF screen is started", started);
        assertEquals(ComponentInit.findRouterClass("activity_pic2pdf").getName(), started.getComponent().getClassName());
        ArrayList<String> paths = started.getStringArrayListExtra("img_to_pdf_list");
        assertEquals(1, paths.size());
        Bitmap copy = BitmapFactory.decodeFile(paths.get(0));
        assertNotNull("the picture was copied for the screen", copy);
        assertEquals(90, copy.getWidth());
    }
}
