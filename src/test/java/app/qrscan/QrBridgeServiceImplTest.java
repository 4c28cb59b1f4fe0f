package app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import com.coloros.ocrscanner.repository.barcode.BarCodeResult;
import com.oplus.scanengine.common.data.BarcodeFormat;
import com.oplus.scanengine.common.settings.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: a code that another app already read arrives with the intent ("barcode"); the bridge parses
 * and routes it, then closes its screen. An empty code is not routed.
 */
@RunWith(RobolectricTestRunner.class)
public class QrBridgeServiceImplTest {

    private Activity launch(String content) {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
        BarCodeResult code = new BarCodeResult(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), content,
                BarcodeFormat.QR_CODE, new Rect(0, 0, 10, 10), "QR_CODE", "test");
        Intent intent = new Intent().putExtra("barcode", code);
        return Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    /** Runs the main looper until the activity finishes (the bridge's last step), or 10 s pass. */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void codeFromTheIntentIsRoutedAndTheScreenCloses() throws Exception {
        Activity activity = launch("tel:5551234");
        QrBridgeServiceImpl bridge = new QrBridgeServiceImpl();
        bridge.attach(activity);

        bridge.release();
        awaitFinish(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:5551234", started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyCodeIsNotRouted() throws Exception {
        Activity activity = launch("");
        QrBridgeServiceImpl bridge = new QrBridgeServiceImpl();
        bridge.attach(activity);

        bridge.release();
        awaitFinish(activity);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
