package com.oplus.scanner.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.oplus.scanner.ui.privacy.activities.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.gate.PrivacyPolicyAlert;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private static Intent launcherIntent(Application app) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void launcherSendsAFirstRunToPrivacyAndShowsTheHomeAfterConsent() {
        // no operation-manual app here: binding to its tips service fails, as on a device without it
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = launcherIntent(app);
        assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(CameraActivity.class, ComponentInit.findRouterClass("activity_camera"));

        // first run: no home is built, the privacy screen is asked for a result
        CameraActivity first = Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
        Intent started = shadowOf(first).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
        assertNull(first.findViewById(R.id.camera_layout));

        // with consent stored the launcher builds the camera home: preview area, shutter and album
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, launcherIntent(app)).setup().get();
        assertNotNull(home.findViewById(R.id.main_page_content_layout));
        assertNotNull(home.findViewById(R.id.shutter_capture));
        assertNotNull(home.findViewById(R.id.shutter_album));
        assertNotNull(home.findViewById(R.id.main_tab_cxlayout));
    }
}
