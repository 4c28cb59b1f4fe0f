package app.scan.quad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.opencv.core.Rect;

public class MatQuadWarpTest {
    @Test
    public void samplesEveryNthPixelsFirstThreeChannelsAsUnsignedBytes() {
        byte[] img = new byte[4 * 2 * 4];
        for (int i = 0; i < img.length; i++) img[i] = (byte) (200 + i);
        double[][] s = MatQuadWarp.sampleRegion(img, 4, 4, new Rect(1, 0, 3, 2), 2);
        assertEquals(2, s.length);
        assertArrayEquals(new double[] {204, 205, 206}, s[0], 0);
        assertArrayEquals(new double[] {212, 213, 214}, s[1], 0);
    }
}
