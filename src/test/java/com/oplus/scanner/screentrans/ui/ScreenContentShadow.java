package com.oplus.scanner.screentrans.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.oplus.screenshot.OplusScreenCapture;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * This host's stand-in for the system screen capture (a Robolectric run has no display), applied to
 * every run through {@code robolectric.properties}: the capture is the picture that the run names
 * ({@link #screen}: a test's picture, or StartProgram's {@code -Dstart.screen=FILE}), or else what
 * the program's own windows draw, on a dark display.
 */
@Implements(OplusScreenCapture.ScreenshotHardwareBuffer.class)
public class ScreenContentShadow {
    public static Bitmap screen;

    @Implementation
    protected Bitmap asBitmap() {
        return screen != null ? screen.copy(Bitmap.Config.ARGB_8888, false) : windows();
    }

    private static Bitmap windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        Bitmap out = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        out.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(out);
        int[] at = new int[2];
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getVisibility() != View.VISIBLE) continue;
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        return out;
    }
}
