package app.scan.quad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The blocks of one paragraph are merged into one region, painted over in the picture's colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRendererTest {

    private static int[][] box(int left, int top, int right, int bottom) {
        return new int[][]{{left, top}, {right, top}, {right, bottom}, {left, bottom}};
    }

    @Test
    public void blocksOfOneParagraphAreDrawnAsOneRegion() {
        Bitmap page = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.rgb(250, 240, 200));
        // a dark mark between the two lines, inside the paragraph's quad only
        for (int x = 280; x < 290; x++) {
            for (int y = 58; y < 62; y++) {
                page.setPixel(x, y, Color.BLACK);
            }
        }
        DetectedBox first = new DetectedBox(box(20, 20, 300, 56), "Bonjour", "fr", 0, 0f, null, null);
        DetectedBox second = new DetectedBox(box(20, 64, 300, 100), "Madame", "fr", 0, 0f, null, null);
        DetectedBox alone = new DetectedBox(box(20, 140, 300, 180), "Merci", "fr", -1, 0f, null, null);

        Bitmap result = TextRenderer.render(page, Arrays.asList(first, second, alone),
                RuntimeEnvironment.getApplication(), new TextRenderer.RenderOptions());

        assertEquals(page.getWidth(), result.getWidth());
        // the merged paragraph's region covers the mark between its lines with the page colour
        assertEquals(Color.BLACK, page.getPixel(285, 60));
        assertNotEquals(Color.BLACK, result.getPixel(285, 60));
        // outside every region the picture is left as it was
        assertEquals(page.getPixel(380, 120), result.getPixel(380, 120));
    }
}
