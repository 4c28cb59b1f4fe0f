package com.oplus.scanner.ui.object.resultpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.oplus.scanner.common.core.others.DetectTemp;
import com.oplus.scanner.ui.panel.PanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import camera.CameraStateManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.settings.GlobalConfig;
import rensalia.callback.PermissionChecker;
import res.ids.StringIds;

/**
 * J2 capture page (activity_capture) on the Object tab: the picture's whole-picture subject opens
 * the result panel, but only on a device whose AI service has authorised multi-object detection;
 * without it the page asks for authorisation and opens nothing. On the QR tab the page decodes the
 * code in the picture itself and hands its content on, with no authorisation needed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    @Before
    public void setUp() {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        DetectTemp.INSTANCE.saveTempBitmap(picture);
        CameraStateManager.INSTANCE.reset();
        CameraStateManager.INSTANCE.setState(1);
    }

    @After
    public void tearDown() {
        PermissionChecker.setAuthorizedForTest("multi_object_detection", false);
    }

    private static ShadowActivity.IntentForResult awaitStart(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) return started;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void authorisedDeviceOpensThePanelOnTheWholePicture() throws Exception {
        PermissionChecker.setAuthorizedForTest("multi_object_detection", true);
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get();
        ShadowActivity.IntentForResult started = awaitStart(page);
        assertNotNull("the result panel opens", started);
        assertEquals(PanelActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CaptureActivity.CENTER_PICTURE_REQUEST_CODE, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("panel_auto_show", false));
        assertNotNull(started.intent.getStringExtra("panel_result_key"));
    }

    @Test
    public void codeInAPictureFromTheQrTabIsDecodedAndOpened() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("https://www.example.com/menu?id=9", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        DetectTemp.INSTANCE.saveTempBitmap(picture);
        CameraStateManager.INSTANCE.setState(2);
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);

        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get();
        ShadowActivity.IntentForResult started = awaitStart(page);
        assertNotNull("the code's link is opened", started);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("https://www.example.com/menu?id=9", started.intent.getDataString());
    }

    @Test
    public void withoutAuthorisationThePageAsksAndOpensNothing() throws Exception {
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get();
        assertNull(awaitStart(page));
        assertEquals(page.getString(StringIds.loginTips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
