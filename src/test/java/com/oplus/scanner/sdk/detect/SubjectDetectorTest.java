package com.oplus.scanner.sdk.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import com.oplus.scanengine.common.data.DetectData;
import com.oplus.scanner.sdk.detect.feature.DetectType;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubjectDetectorTest {
    private static DetectData code(int format, float score) {
        return new DetectData(null, null, new Rect(), format, score);
    }

    @Test
    public void weakPrivateCodesAreDroppedAndTheMainThreadIsRefused() {
        SubjectDetector detector = new SubjectDetector(RuntimeEnvironment.getApplication());
        DetectData kept = code(3, 0.6f), other = code(7, 0.1f);
        assertEquals(Arrays.asList(kept, other),
                detector.filterResults(new ArrayList<>(Arrays.asList(code(3, 0.59f), kept, other))));
        assertNull(detector.filterResults(new ArrayList<>(Arrays.asList(code(2, 0.1f)))));
        assertEquals(-100, (int) detector.detectBitmap(
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888),
                DetectType.Object).getSecond());
    }
}
