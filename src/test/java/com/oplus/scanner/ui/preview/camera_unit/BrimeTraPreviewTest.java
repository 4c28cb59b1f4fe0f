package com.oplus.scanner.ui.preview.camera_unit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brimetra.app.control.CameraControl;
import com.brimetra.app.preview.ImageReaderPreview;
import com.oplus.scanner.ui.main.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import analytics.gate.PrivacyPolicyAlert;

/** The camera home on this SDK previews through the camera unit; a device without its service opens no camera. */
@RunWith(RobolectricTestRunner.class)
public class BrimeTraPreviewTest {

    private static ImageReaderPreview find(View view) {
        if (view instanceof ImageReaderPreview) return (ImageReaderPreview) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageReaderPreview found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theHomeAttachesTheCameraUnitPreviewAndOpensNoCameraWithoutItsService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(find(home.getWindow().getDecorView()));
        assertFalse(CameraControl.getInstance().isCameraReady());
    }
}
