package app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.data.UrlParseData;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanner.common.base.types.SubjectType;
import com.oplus.scanner.common.core.cache.DiskCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.scanner.result.QrResultData;

/**
 * J3: payment codes scanned in the QR tab, with the wallet app installed. A payment link is
 * handed to the wallet app through the engine's default rule; a payer's payment barcode is first
 * offered to the payment SDK, which (with no signed-in wallet) declines, so the code is searched.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentCodeScanTest {

    private Activity activity;
    private QrDecodeServiceImpl service;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        service = new QrDecodeServiceImpl();
        service.attach(activity);
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
    }

    private static Bitmap picture(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width + 40, height + 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) bitmap.setPixel(x + 20, y + 20, Color.BLACK);
            }
        }
        return bitmap;
    }

    private Intent scanAndDispatch(Bitmap picture, SubjectType type) throws Exception {
        String key = DiskCacheManager.Companion.instanceLazy().putBitmap(picture);
        QrResultData<UrlParseData, ParseData, QBarScanResult> task = service.createTask(key, type);
        assertNotNull(task.getParseData());
        service.dispatch(task.getParseData());
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void paymentLinkOpensTheWalletApp() throws Exception {
        Intent started = scanAndDispatch(picture("https://qr.alipay.com/fkx12345", BarcodeFormat.QR_CODE, 300, 300),
                SubjectType.QrCode);

        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.eg.android.AlipayGphone", started.getPackage());
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", started.getDataString());
    }

    @Test
    public void payerBarcodeIsDeclinedByThePaymentSdkWithoutAWalletAndSearched() throws Exception {
        String key = DiskCacheManager.Companion.instanceLazy()
                .putBitmap(picture("281234567890123456", BarcodeFormat.CODE_128, 400, 120));
        QrResultData<UrlParseData, ParseData, QBarScanResult> task = service.createTask(key, SubjectType.BarCode);
        assertEquals(ParsedResultType.BARCODE, task.getParseData().getType());
        assertEquals("281234567890123456", task.getParseData().getDisplayResult());

        service.dispatch(task.getParseData());
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertNotNull(started);
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("281234567890123456", started.getStringExtra(SearchManager.QUERY));
    }
}
