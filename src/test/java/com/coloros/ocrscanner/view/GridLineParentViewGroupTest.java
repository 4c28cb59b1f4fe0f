package com.coloros.ocrscanner.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.coloros.ocrscanner.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The text tips around the grid, one per way the phone is held. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridLineParentViewGroupTest {

    @Test
    public void theTurnedRightTipShowsItsEdgeTheMarginFromTheRightEdge() {
        Application app = RuntimeEnvironment.getApplication();
        GridLineParentViewGroup tips = new GridLineParentViewGroup(app);
        // the right tip is added first
        View right = tips.getChildAt(0);
        tips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tips.layout(0, 0, 1080, 1920);

        // turned a quarter about its centre, the tip is as wide on screen as it is high
        assertEquals(90f, right.getRotation(), 0f);
        float shownRight = (right.getLeft() + right.getRight()) / 2f + right.getHeight() / 2f;
        assertEquals(DisplayUtils.dpToPx(app, 18), 1080 - shownRight, 1.5f);
    }
}
