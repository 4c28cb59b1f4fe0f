package com.oplus.scanengine.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.oplus.scanengine.common.data.BarcodeFormat;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.db.ScanEngineProvider;
import com.oplus.scanengine.parser.ParseCallBack;
import com.oplus.scanengine.parser.Parser;
import com.oplus.scanengine.router.ui.DialogRouterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J3: a link that the engine's rules give to an app. The rule takes the product id out of the
 * link and puts it in the app's own link; when the app is missing the engine's dialog offers to
 * install it from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkRouteTest {

    private static final String PRODUCT_LINK = "https://item.m.jd.com/product/100012043978.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final IResultRouterCallback callback = new IResultRouterCallback() {
        @Override
        public void onJump(String action, String data, String pkg) {
            events.add(action + " " + data);
        }

        @Override
        public void onSuccess(String result, boolean isMulti) {
            events.add("success " + result);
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
        Robolectric.setupContentProvider(ScanEngineProvider.class, app.getPackageName() + ".ScanEngineProvider");
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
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
        assertNotNull(parsed[0]);
        Router.Companion.obtainInstance().router(app, parsed[0], callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productLinkOpensTheProductInTheShoppingApp() throws Exception {
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.jingdong.app.mall";
        shadowOf(app.getPackageManager()).installPackage(shop);

        scanAndRoute(PRODUCT_LINK);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(events.toString(), started);
        assertEquals("com.jingdong.app.mall", started.getPackage());
        assertTrue(started.getDataString(), started.getDataString().startsWith("openapp.jdmobile://virtual?params="));
        assertTrue(started.getDataString(), started.getDataString().contains("%22skuId%22:%22100012043978%22"));
    }

    @Test
    public void missingAppIsOfferedFromTheStore() throws Exception {
        scanAndRoute(PRODUCT_LINK);
        assertEquals("[type_install_dialog com.jingdong.app.mall]", events.toString());

        // the QR tab hands the jump to the engine's dialog screen
        Intent jump = new Intent(app, DialogRouterActivity.class)
                .putExtra("router_type", "type_install_dialog")
                .putExtra("router_content", "com.jingdong.app.mall");
        DialogRouterActivity screen = Robolectric.buildActivity(DialogRouterActivity.class, jump).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jingdong.app.mall", store.getDataString());
    }
}
