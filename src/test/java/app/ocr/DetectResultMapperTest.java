package app.ocr;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.oplus.scanengine.common.data.DetectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.geometry.ObjectInfo;

@RunWith(RobolectricTestRunner.class)
public class DetectResultMapperTest {
    @Test
    public void codesAreNumberedInOrderWithTheirCornersAndFormat() {
        List<ObjectInfo> out = DetectResultMapper.toBarcodeResults(Arrays.asList(
                new DetectData(null, null, new Rect(1, 2, 3, 4), 1),
                new DetectData(null, null, new Rect(5, 6, 7, 8), 0)));
        assertEquals(1, out.get(1).getIndex());
        assertEquals(0, out.get(1).getObjectType());
        assertEquals(5f, out.get(1).getBox().getP1().coordX, 0f);
        assertEquals(8f, out.get(1).getBox().getP2().coordY, 0f);
    }
}
