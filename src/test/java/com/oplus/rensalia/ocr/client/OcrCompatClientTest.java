package com.oplus.rensalia.ocr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.oplus.rensalia.ocr.result.OCRItem;
import com.oplus.rensalia.ocr.result.OcrCompatResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ocr.detector.OcrDetector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCompatClientTest {

    private static Bitmap page(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(900, 120 + 110 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.MONOSPACE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 120 + 110 * i, paint);
        }
        return bitmap;
    }

    private static OcrCompatClient client() {
        Application app = RuntimeEnvironment.getApplication();
        OcrDetector detector = new OcrDetector(app, "ocr_ar");
        detector.setParameters(new OcrDetector.OcrParameters.Builder().setPerformanceDetection(1).build());
        return new OcrCompatClient(app, detector);
    }

    @Test
    public void linesOfAPictureComeBackWithTheirBoxes() {
        OcrCompatResult result = client().recognize(page("HELLO WORLD", "CALL 555 0100"), null, false);

        assertNotNull(result);
        OCRItem[] items = result.getOcrResult().items;
        assertEquals(2, items.length);
        assertTrue(items[0].text, items[0].text.contains("HELLO"));
        assertTrue(items[1].text, items[1].text.contains("555"));
        // The first line's box lies above the second's.
        assertTrue(items[0].rect[5] < items[1].rect[1]);
        assertTrue(result.getAllText().startsWith(items[0].text + "\n"));
    }

    @Test
    public void pictureWithoutTextGivesNoLines() {
        OcrCompatResult result = client().recognize(page(), null, false);

        assertNotNull(result);
        assertEquals(0, result.getOcrResult().items.length);
    }
}
