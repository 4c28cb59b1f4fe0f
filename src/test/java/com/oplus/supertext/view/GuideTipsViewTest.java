package com.oplus.supertext.view;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The background behind the super text guide tip: a pill, or a rounded rectangle once a radius is set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTipsViewTest {

    @Test
    public void aRadiusSetOnAShownTipStillFillsItsBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        GuideTipsView tips = new GuideTipsView(activity);
        root.addView(tips, new FrameLayout.LayoutParams(200, 40));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        tips.setGuideTipsRadius(8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Bitmap shown = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        tips.draw(new Canvas(shown));
        assertNotEquals(0, Color.alpha(shown.getPixel(100, 20)));
    }
}
