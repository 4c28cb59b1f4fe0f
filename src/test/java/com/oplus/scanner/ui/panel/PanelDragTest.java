package com.oplus.scanner.ui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.scanner.ui.panel.widget.PanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * J2: the result panel's thumbnails and results lie on a panel over the picture, which comes up from
 * below to its middle stop and moves with its drag bar; dragged down out of sight and let go, it
 * closes the result panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelDragTest {

    private static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void touch(View view, int action, long downTime, long time, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 100f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void panelComesUpToItsMiddleStopAndDraggedOutOfSightClosesTheResultPanel() {
        PanelActivity activity = Robolectric.buildActivity(PanelActivity.class).setup().get();
        PanelLayout panel = activity.findViewById(com.coloros.ocrscanner.R.id.panel_layout);
        int middle = -activity.getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.panelMinDistanceToTop);
        idleUntil(() -> panel.getScrollY() == middle);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("the panel rests at its middle stop", middle, panel.getScrollY());

        // the finger takes the drag bar (just under the panel's top edge) and pulls it 300 px down, slowly
        float barY = -middle + 5f;
        long down = SystemClock.uptimeMillis();
        touch(panel, MotionEvent.ACTION_DOWN, down, down, barY);
        touch(panel, MotionEvent.ACTION_MOVE, down, down + 100, barY + 5f);
        touch(panel, MotionEvent.ACTION_MOVE, down, down + 600, barY + 305f);
        assertEquals("the panel follows the finger", middle - 300, panel.getScrollY());
        assertTrue(!activity.isFinishing());
        touch(panel, MotionEvent.ACTION_UP, down, down + 1100, barY + 305f);

        idleUntil(activity::isFinishing);
        assertTrue("let go out of sight, the panel closes the result panel", activity.isFinishing());
        assertEquals(-panel.getMeasuredHeight(), panel.getScrollY());
    }
}
