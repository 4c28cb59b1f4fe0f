package com.oplus.scanner.screentrans.ui;

import android.graphics.Bitmap;

import com.oplus.screenshot.OplusScreenCapture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The test's screen: what the device's screen capture hands the program. */
@Implements(OplusScreenCapture.ScreenshotHardwareBuffer.class)
public class ScreenContentShadow {
    public static Bitmap screen;

    @Implementation
    protected Bitmap asBitmap() {
        return screen == null ? null : screen.copy(Bitmap.Config.ARGB_8888, false);
    }
}
