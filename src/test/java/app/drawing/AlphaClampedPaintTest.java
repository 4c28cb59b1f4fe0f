package app.drawing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlphaClampedPaintTest {

    @Test
    public void alphaOutsideTheRangeIsClampedToItsBound() {
        AlphaClampedPaint paint = new AlphaClampedPaint();
        paint.setAlpha(300);
        assertEquals(255, paint.getAlpha());
        paint.setAlpha(-5);
        assertEquals(0, paint.getAlpha());
    }
}
