package com.coloros.ocrscanner.widget;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The scan line that sweeps down over a picture while it is being recognised. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerLineViewTest {

    @Test
    public void aLineHiddenAndShownAgainDuringAScanSweepsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // frames come only as the clock moves, so the sweep runs at its own pace
        ShadowChoreographer.setPaused(true);
        ScannerLineView line = new ScannerLineView(activity);
        activity.setContentView(line, new ViewGroup.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        line.setScanRect(400, 800, 0, 0, 0, 0);
        line.setKeepDrawing(true);
        runFor(500);

        line.setVisibility(View.GONE);
        line.setVisibility(View.VISIBLE);
        line.setKeepDrawing(true);
        runFor(300);
        int before = bottomOfLine(line);
        runFor(300);
        int after = bottomOfLine(line);

        assertNotEquals(before, after);
    }

    /** Moves the clock on a frame at a time. */
    private static void runFor(int millis) {
        for (int passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The lowest row the line paints, or -1 when it paints none. */
    private static int bottomOfLine(ScannerLineView line) {
        Bitmap shown = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(shown));
        for (int y = shown.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (Color.alpha(shown.getPixel(x, y)) != 0) {
                    return y;
                }
            }
        }
        return -1;
    }
}
