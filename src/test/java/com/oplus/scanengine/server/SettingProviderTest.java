package com.oplus.scanengine.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J17: other apps choose the payment app that payment codes open through the engine's setting
 * provider; a chosen app that is no longer installed falls back to the default choice.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingProviderTest {

    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingProvider provider() {
        return Robolectric.setupContentProvider(SettingProvider.class, "com.oplus.scanengine.server.provider");
    }

    private static Bundle pkg(String name) {
        Bundle extras = new Bundle();
        extras.putString("packageName", name);
        return extras;
    }

    @Test
    public void chosenPaymentAppIsKeptWhileInstalled() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = ALIPAY;
        shadowOf(app.getPackageManager()).installPackage(alipay);
        SettingProvider provider = provider();

        provider.call("set_pay_app_choice", null, pkg(ALIPAY));

        assertEquals(ALIPAY, provider.call("get_pay_app_choice_string", null, null).getString("packageName"));
    }

    @Test
    public void uninstalledChoiceFallsBackToTheDefault() {
        SettingProvider provider = provider();
        provider.call("set_pay_app_choice", null, pkg(ALIPAY));

        assertEquals("package_default", provider.call("get_pay_app_choice_string", null, null).getString("packageName"));
        assertEquals(-1, provider.call("get_pay_app_choice_int", null, null).getInt("choice"));
    }
}
