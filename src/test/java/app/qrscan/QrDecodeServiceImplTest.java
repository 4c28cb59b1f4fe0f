package app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.data.UrlParseData;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.server.CodeScanService;
import com.oplus.scanner.common.base.types.QrType;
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
 * J3: the QR tab's decode service takes a cached picture, decodes and parses the code in it, and
 * hands a link to the browser (plain text to a web search, a Wi-Fi code gets its type); a picture
 * without a code gives an unknown result and routes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrDecodeServiceImplTest {

    private Activity activity;
    private QrDecodeServiceImpl service;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new QrDecodeServiceImpl();
        service.attach(activity);
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
    }

    private static Bitmap qrBitmap(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private QrResultData<UrlParseData, ParseData, QBarScanResult> scan(Bitmap picture) {
        String key = DiskCacheManager.Companion.instanceLazy().putBitmap(picture);
        return service.createTask(key, SubjectType.QrCode);
    }

    @Test
    public void linkInAPictureIsDecodedAndOpensTheBrowser() throws Exception {
        // another app has bound the code-scan service, whose callers get WeChat for a link
        Robolectric.buildService(CodeScanService.class).create().bind();
        QrResultData<UrlParseData, ParseData, QBarScanResult> task = scan(qrBitmap("https://www.example.com/menu?id=7"));
        assertEquals(QrType.OTHER, task.getQrType());
        assertEquals("https://www.example.com/menu?id=7", task.getQrDecodeList().get(0).getMShowResult());

        service.dispatch(task.getParseData());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/menu?id=7", started.getDataString());
    }

    @Test
    public void wifiAndPlainTextCodesAreDecodedToTheirTypesAndTextIsSearched() throws Exception {
        QrResultData<UrlParseData, ParseData, QBarScanResult> wifi = scan(qrBitmap("WIFI:S:Home;T:WPA;P:secret;;"));
        assertEquals(QrType.OTHER, wifi.getQrType());
        assertEquals(ParsedResultType.WIFI, wifi.getParseData().getType());
        assertEquals("WIFI:S:Home;T:WPA;P:secret;;", wifi.getQrDecodeList().get(0).getMShowResult());

        QrResultData<UrlParseData, ParseData, QBarScanResult> text = scan(qrBitmap("table 12, second floor"));
        assertEquals("table 12, second floor", text.getQrDecodeList().get(0).getMShowResult());
        service.dispatch(text.getParseData());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("table 12, second floor", started.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void pictureWithoutACodeGivesAnUnknownResult() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        QrResultData<UrlParseData, ParseData, QBarScanResult> task = scan(blank);
        assertEquals(QrType.UN_KNOW, task.getQrType());

        service.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
