package com.oplus.scanner.other.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.editpage.DocumentEditActivity;
import com.oplus.docscanner.ui.document.mainpage.common.CommonDocumentMainPageFragment;
import com.oplus.scanner.ui.main.CameraActivity;
import com.oplus.scanner.ui.privacy.activities.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.List;

import analytics.gate.PrivacyPolicyAlert;
import app.scan.ui.DocumentScanMainPageFragment;
import capture.HeldCamera;
import capture.stack.CaptureDispatcher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    public void aDocumentScanRequestAsksConsentThenOpensTheCameraAndReturnsTheScannedPage() throws Exception {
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

        // on the camera's Document tab the user shoots a page, taps its thumbnail and saves it in the editor
        shadowOf(app.getPackageManager()).setSystemFeature("com.oplus.feature.hq_doc_scan_enable", true);
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, camera.intent)
                .setup().visible().windowFocusChanged(true).get();
        idle(80);
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.YELLOW);
        HeldCamera shutter = new HeldCamera(page);
        CaptureDispatcher.INSTANCE.addCapture(shutter);
        Thread.sleep(1400);
        home.findViewById(com.coloros.ocrscanner.R.id.shutter_capture).performClick();
        DocumentFileCacheManager cache = DocumentFileCacheManager.Companion.getInstance();
        for (int i = 0; i < 1000 && cache.getDocumentCount() == 0; i++) idle(1);
        CaptureDispatcher.INSTANCE.removeCapture(shutter);
        Thread.sleep(600);
        ((CommonDocumentMainPageFragment) scanPage(home.getSupportFragmentManager())).onItemClick(0);
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(edit.intent.getBooleanExtra("is_document_edit_for_result", false));
        DocumentEditActivity editor = Robolectric.buildActivity(DocumentEditActivity.class, edit.intent).setup().get();
        for (int i = 0; i < 1000 && editor.getPagePaths().isEmpty(); i++) idle(1);
        editor.saveDocument();
        for (int i = 0; i < 1000 && !editor.isFinishing(); i++) idle(1);

        // the editor's pages end the camera, and the bridge hands them to the app that asked
        shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(home.isFinishing());
        shadowOf(bridge).receiveResult(camera.intent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertTrue(bridge.isFinishing());
        assertEquals(1002, shadowOf(bridge).getResultCode());
        List<?> pages = (List<?>) shadowOf(bridge).getResultIntent().getSerializableExtra("docImageUris");
        assertEquals(1, pages.size());
        try (InputStream in = app.getContentResolver().openInputStream((Uri) pages.get(0))) {
            Bitmap scanned = BitmapFactory.decodeStream(in);
            assertEquals(300, scanned.getWidth());
            assertEquals(400, scanned.getHeight());
        }
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Fragment scanPage(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DocumentScanMainPageFragment && fragment.isVisible()) return fragment;
            Fragment inside = scanPage(fragment.getChildFragmentManager());
            if (inside != null) return inside;
        }
        return null;
    }
}
