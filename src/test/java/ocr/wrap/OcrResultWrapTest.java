package ocr.wrap;

import static org.junit.Assert.assertEquals;

import com.oplus.rensalia.ocr.result.OCRItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class OcrResultWrapTest {

    @BeforeClass
    public static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    /** A line of the given width and height whose top edge runs at the given angle (radians) from (100, 100). */
    private static OCRItem tilted(double radians, double width, double height, int angle) {
        double cos = Math.cos(radians), sin = Math.sin(radians);
        OCRItem item = new OCRItem();
        item.angle = angle;
        item.polygon = new double[]{
                100, 100,
                100 + width * cos, 100 + width * sin,
                100 + width * cos - height * sin, 100 + width * sin + height * cos,
                100 - height * sin, 100 + height * cos,
        };
        item.rect = item.polygon.clone();
        return item;
    }

    @Test
    public void aShortWordAtAnotherSlantDoesNotPullTheMainAngle() throws Exception {
        OcrResultWrap ocr = new OcrResultWrap(new OCRItem[]{
                tilted(0.3, 400, 40, 0),
                tilted(0.3, 400, 40, 0),
                tilted(0.6, 40, 40, 0),
        }, 0);
        assertEquals(0.3, ocr.estimateOffsetAngle(), 1e-6);
    }

    @Test
    public void levelLinesWinTheVoteOverOneSlantedWord() throws Exception {
        OcrResultWrap ocr = new OcrResultWrap(new OCRItem[]{
                tilted(0, 390, 40, 0),
                tilted(0, 390, 40, 0),
                tilted(-0.4, 40, 40, 0),
        }, 0);
        assertEquals(0, ocr.estimateOffsetAngle(), 1e-6);
    }

    @Test
    public void linesRisingToTheRightKeepTheirMainAngle() throws Exception {
        OcrResultWrap ocr = new OcrResultWrap(new OCRItem[]{
                tilted(-0.7, 390, 40, 0),
                tilted(-0.69, 390, 40, 0),
                tilted(-0.5, 40, 40, 0),
        }, 0);
        assertEquals(-0.695, ocr.estimateOffsetAngle(), 1e-6);
    }

    @Test
    public void aLineAtAnotherOrientationDoesNotWidenTheVote() throws Exception {
        OcrResultWrap ocr = new OcrResultWrap(new OCRItem[]{
                tilted(-0.7, 390, 40, 0),
                tilted(-0.69, 390, 40, 0),
                tilted(-0.5, 40, 40, 0),
                tilted(0, 400, 40, 90),
        }, 0);
        assertEquals(-0.695, ocr.estimateOffsetAngle(), 1e-6);
    }
}
