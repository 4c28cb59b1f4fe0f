package com.oplus.scanner.ui.panel.result.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanner.common.core.cache.DiskCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * J3: a code that more than one app serves shows the panel's list page, one row per app; the
 * tapped row routes the code to that app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultListFragmentTest {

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

    @Test
    public void eachServingAppIsListedAndTheTappedOneIsRouted() throws Exception {
        // WeChat is installed, Alipay is not
        ApplicationInfo weChat = new ApplicationInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.nonLocalizedLabel = "WeChat";
        PackageInfo weChatPackage = new PackageInfo();
        weChatPackage.packageName = "com.tencent.mm";
        weChatPackage.applicationInfo = weChat;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChatPackage);
        ResultListFragment fragment = openListOfAShopLink();
        AppCompatActivity activity = (AppCompatActivity) fragment.requireActivity();
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // the link's rule names WeChat and Alipay
        PreferenceGroup rows = (PreferenceGroup) screen.getPreference(0);
        assertEquals(2, rows.getPreferenceCount());
        assertEquals("WeChat", rows.getPreference(0).getTitle().toString());
        assertNotNull(rows.getPreference(0).getIcon());

        // Alipay's row: the app is missing, so the engine offers to install it
        rows.getPreference(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.oplus.scanengine.router.ui.DialogRouterActivity", started.getComponent().getClassName());
        assertEquals("type_install_dialog", started.getStringExtra("router_type"));
        assertEquals("com.eg.android.AlipayGphone", started.getStringExtra("router_content"));
    }

    @Test
    public void aRebuiltViewListsEachAppOnce() throws Exception {
        ResultListFragment fragment = openListOfAShopLink();
        AppCompatActivity activity = (AppCompatActivity) fragment.requireActivity();
        PreferenceScreen screen = fragment.getPreferenceScreen();

        // the page leaves for the back stack and comes back: its view is built again from the loaded apps
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getPreferenceCount());
        assertEquals(2, ((PreferenceGroup) screen.getPreference(0)).getPreferenceCount());
    }

    /** The result list of a scanned shop link, whose rule names WeChat and Alipay, once loaded. */
    private static ResultListFragment openListOfAShopLink() throws Exception {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
        String key = DiskCacheManager.Companion.instanceLazy().putBitmap(qrBitmap("https://m.heytea.com/order?id=5"));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        ResultListFragment fragment = new ResultListFragment();
        Bundle args = new Bundle();
        args.putString("path", key);
        args.putString("type", "QrCode");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "list").commitNow();
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < 300 && screen.getPreferenceCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }
}
