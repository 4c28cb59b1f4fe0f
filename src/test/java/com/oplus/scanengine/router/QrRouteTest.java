package com.oplus.scanengine.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import com.oplus.scanengine.common.data.BarcodeFormat;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.parser.ParseCallBack;
import com.oplus.scanengine.parser.Parser;
import com.oplus.scanengine.router.data.RouterData;

import tracker.SuperTextTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J3: a parsed code goes through the engine's Router to the app that serves it: a link to the
 * browser, a phone number to the dialer, other text to a web search; a text result goes back to
 * the caller to be shown in the engine's text dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class QrRouteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = java.util.Collections.synchronizedList(new ArrayList<>());

    private final IResultRouterCallback callback = new IResultRouterCallback() {
        @Override
        public void onJump(String action, String data, String pkg) {
            events.add("jump " + action + " " + data);
        }

        @Override
        public void onSuccess(String result, boolean isMulti) {
            events.add("success");
        }

        @Override
        public void onSaveImage(byte[] result, Integer width, Integer height, boolean isMulti) {
        }

        @Override
        public void onFail(Throwable e, String action) {
            events.add("fail " + e.getMessage());
        }
    };

    @Before
    public void offline() {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
        GlobalConfig.INSTANCE.setTextDirectBrowser(false);
    }

    private void scanAndRoute(String text) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        ParseData[] parsed = new ParseData[1];
        Parser.Companion.getInstance().parse(app, new QBarScanResult(text, BarcodeFormat.QR_CODE, new Rect()), new ParseCallBack() {
            @Override
            public void onSuccess(ParseData parseData) {
                parsed[0] = parseData;
                latch.countDown();
            }

            @Override
            public void onFailed() {
                latch.countDown();
            }
        });
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        assertNotNull("parsed " + text, parsed[0]);
        Router.Companion.obtainInstance().router(app, parsed[0], callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkOpensTheBrowser() throws Exception {
        scanAndRoute("https://www.example.com/menu?id=7");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/menu?id=7", started.getDataString());
        assertTrue(events.toString(), events.contains("success"));
        // The route is reported to the tracking SDK (its stand-in keeps what it is handed).
        List<String> reported = SuperTextTracker.INSTANCE.getRecentEvents();
        String last = reported.get(reported.size() - 1);
        assertTrue(last, last.contains("new_super_scan_result") && last.contains("https://www.example.com/menu?id=7"));
    }

    @Test
    public void phoneNumberOpensTheDialer() throws Exception {
        scanAndRoute("tel:5551234");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:5551234", started.getDataString());
    }

    @Test
    public void plainTextIsSearchedOnTheWeb() throws Exception {
        scanAndRoute("table 12, second floor");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("table 12, second floor", started.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void textResultIsHandedBackToBeShownInTheTextDialog() {
        RouterData text = new RouterData(ParsedResultType.TEXT, "table 12, second floor", null, null, false, null, null, 1);
        Router.Companion.obtainInstance().router(app, text, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[jump type_text table 12, second floor]", events.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alipayCodeOpensAlipayWhenInstalledElseOffersTheInstall() {
        RouterData pay = new RouterData(ParsedResultType.ALIPAY, "https://qr.alipay.com/abc", null, null, false, null, null, 1);

        Router.Companion.obtainInstance().router(app, pay, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[jump type_install_dialog com.eg.android.AlipayGphone]", events.toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        events.clear();
        Router.Companion.obtainInstance().router(app, pay, callback);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", started.getDataString());
        assertEquals("[success]", events.toString());
    }

    @Test
    public void barcodeAsksThePaymentSdkFirstAndWithNoSignedInWalletIsSearchedOnTheWeb() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        RouterData code = new RouterData(ParsedResultType.BARCODE, "6901234567892", null, null, false, null, null, 1);

        Router.Companion.obtainInstance().router(app, code, callback);
        Intent started = null;
        // the route runs off the main thread: the search starts before onSuccess is reported
        for (int i = 0; i < 100 && (started == null || !events.contains("success")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (started == null) started = shadowOf(app).getNextStartedActivity();
            if (started == null || !events.contains("success")) Thread.sleep(100);
        }

        assertNotNull(started);
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("6901234567892", started.getStringExtra(SearchManager.QUERY));
        assertTrue(events.toString(), events.contains("success"));
    }

    @Test
    public void withDirectBrowsingTextIsSearchedOnTheWebAndReportedOnce() throws Exception {
        GlobalConfig.INSTANCE.setTextDirectBrowser(true);
        scanAndRoute("table 12, second floor");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("table 12, second floor", started.getStringExtra(SearchManager.QUERY));
        assertEquals("[success]", events.toString());
    }
}
