package com.oplus.scanner.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.oplus.scanner.common.core.others.DetectTemp;
import com.oplus.scanner.router.api.init.ComponentInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A picture shared to the program goes to the bridge's product search with the picture kept for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Test
    public void aSharedPictureIsKeptAndSearchedForProducts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(app.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        send.setClassName(app, app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        Activity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();

        Intent started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(share).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull(started);
        assertEquals(ComponentInit.findRouterClass("activity_bridge").getName(), started.getComponent().getClassName());
        assertEquals("direct_search_for_product", started.getStringExtra("extra_entrance_function"));
        assertTrue(started.getBooleanExtra("only_mall", false));
        Bitmap kept = DetectTemp.INSTANCE.loadTempBitmap();
        assertNotNull(kept);
        assertEquals(200, kept.getWidth());
        assertTrue(share.isFinishing());
    }
}
