package com.oplus.scanner.other.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.oplus.scanner.router.api.init.ComponentInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import analytics.gate.PrivacyPolicyAlert;
import camera.CameraStateManager;

@RunWith(RobolectricTestRunner.class)
public class EmptyBridgeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consentAndPermissions() {
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    private Activity bridge(String function, Intent extras) {
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_bridge"))
                .putExtra("extra_entrance_function", function)
                .putExtra("extra_from_package", "com.example.caller");
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(EmptyBridgeActivity.class, intent).setup().get();
    }

    /** Waits for the bridge's background work to hand its screen to the main thread. */
    private static Intent awaitStarted(Activity bridge) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent started = shadowOf(bridge).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void anEntranceFunctionOpensItsScreenAndAnUnknownOneFinishes() throws Exception {
        // the assistant's object recognition: the screen is captured and the capture page opens in object mode
        Activity objects = bridge("assistant_screen_object_recognition", null);
        Intent capture = awaitStarted(objects);
        assertNotNull(capture);
        assertEquals(ComponentInit.findRouterClass("activity_capture_ext").getName(), capture.getComponent().getClassName());
        assertEquals(1, CameraStateManager.INSTANCE.currentFeature());

        // a value the bridge doesn't know: nothing opens and the bridge goes away
        Activity unknown = bridge("no_such_function", null);
        assertNull(awaitStarted(unknown));
        assertTrue(unknown.isFinishing());
    }
}
