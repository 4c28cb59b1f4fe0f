package com.oplus.scanner.ui.panel.result.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanner.common.core.cache.DiskCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * J3: the QR result panel's detail page decodes the scanned picture through the injected decode
 * service, and its "view result" row hands the code on: a link opens in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultDetailFragmentTest {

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
    public void viewResultOpensTheScannedLink() throws Exception {
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
        String key = DiskCacheManager.Companion.instanceLazy().putBitmap(qrBitmap("https://www.example.com/menu?id=9"));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();

        ResultDetailFragment fragment = new ResultDetailFragment();
        Bundle args = new Bundle();
        args.putString("path", key);
        args.putString("type", "QrCode");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "detail").commitNow();

        Preference viewResult = fragment.findPreference("key_view_result");
        assertNotNull(viewResult);
        // the page decodes on the work thread; until it has, the row has nothing to hand on
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(30);
            viewResult.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the link is opened", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/menu?id=9", started.getDataString());
    }
}
