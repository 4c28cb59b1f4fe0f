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

/** The code tips around the scan frame, one per way the phone is held. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeParentViewGroupTest {

    @Test
    public void theTurnedRightTipShowsItsEdgeTheMarginFromTheRightEdge() {
        Application app = RuntimeEnvironment.getApplication();
        BarcodeParentViewGroup tips = new BarcodeParentViewGroup(app);
        ClassifyTextView right = tips.getBarCodeClassifyTextViewRight();
        right.setVisibility(View.VISIBLE);
        tips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tips.layout(0, 0, 1080, 1920);

        // turned a quarter about its centre, the tip is as wide on screen as it is high
        float shownRight = (right.getLeft() + right.getRight()) / 2f + right.getHeight() / 2f;
        assertEquals(DisplayUtils.dpToPx(app, 18), 1080 - shownRight, 1.5f);
    }
}
