package com.oplus.scanner.other.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.oplus.scanner.ui.main.CameraActivity;
import com.oplus.scanner.ui.privacy.activities.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import analytics.gate.PrivacyPolicyAlert;

@RunWith(RobolectricTestRunner.class)
public class EmptyCameraDocumentBridgeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent request() {
        Intent intent = new Intent("coloros.intent.action.HQ_DOC_SCANNER").setPackage(app.getPackageName())
                .putExtra("is_request_doc_scan", true);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("another app's document scan request reaches the bridge", info);
        assertEquals(EmptyCameraDocumentBridgeActivity.class.getName(), info.activityInfo.name);
        return intent.setClassName(app, info.activityInfo.name);
    }

    @Test
    public void aDocumentScanRequestAsksConsentThenOpensTheCameraAndReturnsItsResult() {
        // first run: the privacy screen is asked, for a result, and the bridge waits for it
        Activity bridge = Robolectric.buildActivity(EmptyCameraDocumentBridgeActivity.class, request()).setup().get();
        ShadowActivity.IntentForResult privacy = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
        assertEquals("coloros.intent.action.HQ_DOC_SCANNER", privacy.intent.getAction());
        assertFalse(bridge.isFinishing());

        // with consent: the camera opens on the request's action in the caller's task, for a result
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        bridge = Robolectric.buildActivity(EmptyCameraDocumentBridgeActivity.class, request()).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals("coloros.intent.action.HQ_DOC_SCANNER", camera.intent.getAction());
        assertEquals(0, camera.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // the scanned document (result 1002) goes back to the app that asked
        Intent scanned = new Intent().putExtra("pic_uri", "content://doc/1");
        shadowOf(bridge).receiveResult(camera.intent, 1002, scanned);
        assertEquals(1002, shadowOf(bridge).getResultCode());
        assertEquals("content://doc/1", shadowOf(bridge).getResultIntent().getStringExtra("pic_uri"));
        assertTrue(bridge.isFinishing());
    }
}
