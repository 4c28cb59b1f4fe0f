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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.scanner.common.core.others.DetectTemp;
import com.oplus.scanner.router.api.init.ComponentInit;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


import analytics.gate.PrivacyPolicyAlert;
import app.main.MainIds;
import app.translate.GermanRefusingTranslateService;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmptyBridgeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consentAndPermissions() {
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    private Intent request(String function, Intent extras) {
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_bridge"))
                .putExtra("extra_entrance_function", function)
                .putExtra("extra_from_package", "com.example.caller");
        if (extras != null) intent.putExtras(extras);
        return intent;
    }

    private Activity bridge(String function, Intent extras) {
        return Robolectric.buildActivity(EmptyBridgeActivity.class, request(function, extras)).setup().get();
    }

    private Intent withPicture(String name, int width, int height) throws Exception {
        File picture = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
    }

    @Test
    public void theObjectEntranceHidesItsWindowForTheScreenshotAndAnUnknownOneFinishes() throws Exception {
        // the assistant's object recognition: the bridge's window is hidden at once, so the screen
        // below it can be captured for the capture page
        Activity objects = bridge("assistant_screen_object_recognition", null);
        assertEquals(0f, objects.getWindow().getAttributes().alpha, 0f);
        assertEquals(0f, objects.getWindow().getAttributes().dimAmount, 0f);
        assertTrue(!objects.isFinishing());

        // a value the bridge doesn't know: nothing opens and the bridge goes away
        Activity unknown = bridge("no_such_function", null);
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void theUnitTranslateEntranceShowsTheSelectedTextTranslatedInThePanel() throws Exception {
        GermanRefusingTranslateService.install(app);
        Bundle extras = new Bundle();
        extras.putString("src_text", "good morning");
        extras.putString("src_language", "en");
        extras.putString("dist_language", "zh");
        bridge("assistant_unit_translate", new Intent().putExtras(extras));

        // the panel opens, asks for the languages and the translation, and shows it (the service's
        // stand-in hands the text back untranslated)
        String shown = "";
        for (int i = 0; i < 1000 && !"good morning".equals(shown); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            TextView target = ShadowDialog.getLatestDialog() == null ? null
                    : ShadowDialog.getLatestDialog().findViewById(MainIds.targetText);
            shown = target == null ? "" : target.getText().toString();
        }
        assertEquals("good morning", shown);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the caller's picture is decoded at its real size
    public void theSuperTextEntranceKeepsTheCallersPictureAndOpensTheTextScreenOnIt() throws Exception {
        Activity bridge = bridge("super_text", withPicture("note.png", 90, 60));
        for (int i = 0; i < 3000 && !bridge.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(bridge.isFinishing());
        Intent started = shadowOf(bridge).getNextStartedActivity();
        assertNotNull("the text screen is started", started);
        assertEquals(ComponentInit.findRouterClass("activity_super_text").getName(), started.getComponent().getClassName());
        Bitmap kept = DetectTemp.INSTANCE.loadTempBitmap();
        assertNotNull("the picture is kept for the text screen", kept);
        assertEquals(90, kept.getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewRequestToTheRunningBridgeUsesItsOwnPicture() throws Exception {
        // the bridge is still running from a request that opens nothing; the next one brings a picture
        ActivityController<EmptyBridgeActivity> controller =
                Robolectric.buildActivity(EmptyBridgeActivity.class, request("barcode", null)).setup();
        controller.newIntent(request("super_text", withPicture("later.png", 70, 50)));
        Activity bridge = controller.get();
        for (int i = 0; i < 3000 && !bridge.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the text screen is started", shadowOf(bridge).getNextStartedActivity());
        assertEquals(70, DetectTemp.INSTANCE.loadTempBitmap().getWidth());
    }
}
