package com.oplus.scanner.common.core.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.oplus.scanner.app.ApplicationDelegate;
import com.oplus.scanner.common.core.cache.DiskCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The picture that one screen confirms is read back by the next one, from disk once memory is gone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectTempTest {

    @Test
    public void aConfirmedPictureIsReadBackFromDiskAfterTheMemoryCacheIsCleared() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationDelegate delegate = new ApplicationDelegate();
        delegate.attachBaseContext(app);
        delegate.onCreate(app);

        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        DetectTemp.INSTANCE.saveConfirmBitmap(picture);
        DiskCacheManager.Companion.getInstance().clearMemoryCache();

        Bitmap back = DetectTemp.INSTANCE.loadConfirmBitmap();
        assertNotNull(back);
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
        int pixel = back.getPixel(20, 15);
        assertEquals(255, Color.red(pixel), 8);
        assertEquals(0, Color.green(pixel), 8);
    }
}
