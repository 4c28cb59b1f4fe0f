package com.oplus.scanner.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.core.observables.PreviewObservable;
import com.oplus.scanner.common.core.observables.ScanStateListener;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.oplus.scanner.ui.privacy.activities.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import analytics.gate.PrivacyPolicyAlert;
import app.scanner.result.Nv21Data;
import permission.CameraPermissionHelper;
import res.StringIds;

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

    @Test
    public void theTorchHintOfADarkFrameSwitchesTheFlashWhenTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, launcherIntent(app)).setup().get();

        // a dark preview frame, as the preview's frame analysis hands it to its observers
        Field observers = PreviewObservable.class.getDeclaredField("observers");
        observers.setAccessible(true);
        byte[] dark = new byte[64 * 48 * 3 / 2];
        Arrays.fill(dark, (byte) 20);
        for (Object o : (List<?>) observers.get(PreviewObservable.INSTANCE)) {
            ((ScanStateListener) o).handleEvent(new Nv21Data(dark, 64, 48, null));
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        View hint = home.findViewById(R.id.torch_id_main_view_group);
        TextView label = home.findViewById(R.id.torch_id_main_view_torch_text);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(StringIds.torch_manager_client_0000), label.getText().toString());

        // a tap switches the preview's torch on, a second one off again
        hint.performClick();
        assertEquals(app.getString(StringIds.torch_manager_client_0001), label.getText().toString());
        hint.performClick();
        assertEquals(app.getString(StringIds.torch_manager_client_0000), label.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoPictureShowsTheCannotOpenToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, launcherIntent(app))
                .setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        File text = new File(app.getCacheDir(), "not-a-picture.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("this is text, not a picture".getBytes());
        }

        // the album button's click guard is shared with earlier taps
        Thread.sleep(1400);
        home.findViewById(R.id.shutter_album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the album button opens the gallery", picker);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));

        // the picture is decoded off the main thread; its failure is told on the main thread
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(res.ids.StringIds.gallery_unknown_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void okOnTheCameraRecheckAsksForTheRevokedPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        // the camera was granted and checked before, and has been revoked since
        CameraPermissionHelper.INSTANCE.markChecked(app);
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, launcherIntent(app)).setup().get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
    }
}
