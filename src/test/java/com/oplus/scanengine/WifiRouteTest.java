package com.oplus.scanengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.router.IResultRouterCallback;
import com.oplus.scanengine.router.data.RouterData;
import com.oplus.scanengine.router.routers.WifiRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J3: a scanned Wi-Fi network is handed to the Wi-Fi settings app, with the raw code text; with
 * no settings app the route fails.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiRouteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] outcome = new String[1];

    private final IResultRouterCallback callback = new IResultRouterCallback() {
        @Override
        public void onJump(String action, String data, String pkg) {
        }

        @Override
        public void onSuccess(String result, boolean isMulti) {
            outcome[0] = "success " + result;
        }

        @Override
        public void onSaveImage(byte[] result, Integer width, Integer height, boolean isMulti) {
        }

        @Override
        public void onFail(Throwable e, String action) {
            outcome[0] = "fail";
        }
    };

    private static final String RAW = "WIFI:S:Home;T:WPA;P:secret;;";

    @Test
    public void wifiCodeOpensTheSettingsApp() {
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.oplus.wirelesssettings";
        shadowOf(app.getPackageManager()).installPackage(settings);

        new WifiRouter().route(app, new RouterData(ParsedResultType.WIFI, RAW, null, null, false, null, null, 1), callback);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("wireless.settings.WLAN_CONNECT", started.getAction());
        assertEquals("com.oplus.wirelesssettings", started.getPackage());
        assertEquals(RAW, started.getStringExtra("rawResult"));
        assertEquals("success com.oplus.wirelesssettings", outcome[0]);
    }

    @Test
    public void withoutTheSettingsAppTheRouteFails() {
        new WifiRouter().route(app, new RouterData(ParsedResultType.WIFI, RAW, null, null, false, null, null, 1), callback);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("fail", outcome[0]);
    }
}
