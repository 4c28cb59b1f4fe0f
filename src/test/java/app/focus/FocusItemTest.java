package app.focus;

import static com.oplus.supertext.core.data.TextLayoutResultTest.line;
import static org.junit.Assert.assertEquals;

import com.oplus.rensalia.ocr.result.OCRItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import cvutils.CvUtils;
import ocr.wrap.OcrResultWrap;

public class FocusItemTest {

    @BeforeClass
    public static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    public void twoLinesAboveTheFrameAreTheGapBetweenThemApart() {
        OcrResultWrap ocr = new OcrResultWrap(new OCRItem[]{
                line("first line", 100, -200, 400, -180),
                line("second line", 100, -120, 400, -100),
        }, 0);

        // As getFocusRegion maps them about the tapped point when the text's main angle is 0.
        double[] affine = CvUtils.matToAffineArray(Imgproc.getRotationMatrix2D(new Point(540, 960), 0, 1.0));
        FocusItem[] items = FocusItem.adjustItems(ocr, affine);

        assertEquals(60, items[0].getDistance(items[1]), 1e-9);
    }
}
