package app.qr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanner.ui.main.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import analytics.gate.PrivacyPolicyAlert;
import app.scanner.result.Nv21Data;
import camera.CameraStateManager;

/**
 * J3: the camera home's QR tab takes preview frames and finds a code in them through the injected
 * detector (decoding with the engine's zxing path). The route that follows turns the frame into a
 * bitmap with RenderScript, which Robolectric lacks; QrDecodeServiceImplTest covers the route.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrMainPageFragmentTest {

    /** A landscape frame as a camera sensor gives it: rows WIDTH long, HEIGHT rows. */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** An NV21 frame whose luma plane is a QR code holding text, chroma neutral. */
    private static Nv21Data frame(String text) throws Exception {
        BitMatrix matrix = text == null ? new BitMatrix(WIDTH, HEIGHT)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                nv21[y * WIDTH + x] = (byte) (matrix.get(x, y) ? 16 : 235);
            }
        }
        for (int i = WIDTH * HEIGHT; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return new Nv21Data(nv21, WIDTH, HEIGHT, null);
    }

    private static QrMainPageFragment findQrPage(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof QrMainPageFragment) {
                return (QrMainPageFragment) fragment;
            }
            QrMainPageFragment child = findQrPage(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void qrTabFindsTheCodeInAPreviewFrame() throws Exception {
        // no operation-manual app here: binding to its tips service fails, as on a device without it
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(RuntimeEnvironment.getApplication());
        // the code-scanner entrance opens the home on the QR tab
        Intent launch = new Intent("coloros.intent.action.CODE_SCANNER");
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
        QrMainPageFragment page = findQrPage(home.getSupportFragmentManager());
        assertNotNull("the QR tab's page is in the home", page);

        CameraStateManager.INSTANCE.reset();
        // a frame without a code: the detect thread finds nothing
        page.handleEvent(frame(null));
        assertFalse(awaitResult(page, false));
        // the page lets a frame through every 500 ms
        Thread.sleep(600);
        page.handleEvent(frame("https://www.example.com/qr?id=3"));
        assertTrue("the QR tab finds the code in a landscape frame", awaitResult(page, true));
    }

    /** Waits for the page's detect thread; handleEvent(null) reports the last finished detection. */
    private static boolean awaitResult(QrMainPageFragment page, boolean wanted) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (page.handleEvent(null) != wanted && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(wanted ? 0 : 1000);
        return page.handleEvent(null);
    }
}
