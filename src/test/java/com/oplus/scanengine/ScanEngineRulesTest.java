package com.oplus.scanengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;

import com.oplus.scanengine.common.data.BarcodeFormat;
import com.oplus.scanengine.common.data.MultiParseData;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.data.UrlParseData;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.db.ScanEngineProvider;
import com.oplus.scanengine.parser.ParseCallBack;
import com.oplus.scanengine.parser.Parser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J17: the engine's rules database (ScanEngineProvider) and the URL rules that send a scanned
 * link to the app that serves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String authority;

    @Before
    public void setUp() {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        authority = context.getPackageName() + ".ScanEngineProvider";
        Robolectric.setupContentProvider(ScanEngineProvider.class, authority);
    }

    private ParseData parse(String text) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        ParseData[] out = new ParseData[1];
        Parser.Companion.getInstance().parse(context, new QBarScanResult(text, BarcodeFormat.QR_CODE, new Rect()),
                new ParseCallBack() {
                    @Override
                    public void onSuccess(ParseData parseData) {
                        out[0] = parseData;
                        latch.countDown();
                    }

                    @Override
                    public void onFailed() {
                        latch.countDown();
                    }
                });
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        return out[0];
    }

    @Test
    public void providerServesTheDefaultRouters() {
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://" + authority + "/scan_engine_router"), null, "package",
                new String[]{"com.eg.android.AlipayGphone"}, null);
        assertTrue(cursor != null && cursor.moveToFirst());
        cursor.close();
    }

    @Test
    public void paymentLinkIsRoutedToTheWalletApp() throws Exception {
        ParseData data = parse("https://qr.alipay.com/fkx12345");
        UrlParseData router = data instanceof MultiParseData
                ? ((MultiParseData) data).getRouters().get(0) : (UrlParseData) data;
        assertEquals(ParsedResultType.NET_SCHEME, router.getType());
        assertEquals("com.eg.android.AlipayGphone", router.getUrlInfo().getPackageName());
    }

    @Test
    public void linkWithoutARuleStaysALink() throws Exception {
        assertEquals(ParsedResultType.URI, parse("https://www.example.com/about").getType());
    }
}
