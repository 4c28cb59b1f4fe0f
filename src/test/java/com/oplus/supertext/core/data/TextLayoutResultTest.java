package com.oplus.supertext.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.oplus.rensalia.ocr.result.OCRItem;
import com.oplus.rensalia.ocr.result.OCRResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextLayoutResultTest {

    /** A recognised line whose box and polygon are the given upright rectangle. */
    public static OCRItem line(String text, double left, double top, double right, double bottom) {
        OCRItem item = new OCRItem();
        item.text = text;
        item.rect = new double[]{left, top, right, top, right, bottom, left, bottom};
        item.polygon = item.rect.clone();
        return item;
    }

    @Test
    public void linesCloseTogetherFormOneParagraphAndAFarLineAnother() {
        OCRResult result = new OCRResult();
        result.items = new OCRItem[]{
                line("first line of the note", 10, 10, 400, 40),
                line("second line of the note", 10, 46, 380, 76),
                line("a caption far below", 10, 400, 300, 430),
        };
        TextLayoutResult layout = new TextLayoutResult(result);
        layout.doLayout();

        assertTrue(layout.laidOut);
        OcrItemData[] items = layout.items;
        assertEquals(items[0].getParagraphId(), items[1].getParagraphId());
        assertNotEquals(items[0].getRowId(), items[1].getRowId());
        assertNotEquals(items[0].getParagraphId(), items[2].getParagraphId());
    }

    @Test
    public void boxesOfOneRowAreOneRow() {
        OCRResult result = new OCRResult();
        result.items = new OCRItem[]{
                line("Call", 10, 10, 80, 40),
                line("13812345678", 100, 12, 300, 42),
        };
        TextLayoutResult layout = new TextLayoutResult(result);
        layout.doLayout();

        OcrItemData[] items = layout.items;
        assertEquals(items[0].getParagraphId(), items[1].getParagraphId());
        assertEquals(items[0].getRowId(), items[1].getRowId());
    }

    @Test
    public void aMissingItemIsSkippedAndTheOthersKept() {
        OCRResult result = new OCRResult();
        result.items = new OCRItem[]{
                line("Call", 10, 10, 80, 40),
                null,
                line("13812345678", 100, 12, 300, 42),
        };
        TextLayoutResult layout = new TextLayoutResult(result);

        assertEquals(2, layout.items.length);
        assertEquals("13812345678", layout.items[1].getItem().text);
    }

    @Test
    public void twoWordsOfOneRowWithTheSameLeftEdgeCompareOppositeWaysRound() {
        TextPointData a = new TextPointData(0, 0, "a", false, false, 0,
                new PointF(10, 10), new PointF(80, 10), new PointF(80, 40), new PointF(10, 40), 1);
        TextPointData b = new TextPointData(0, 1, "b", false, false, 0,
                new PointF(10, 12), new PointF(60, 12), new PointF(60, 42), new PointF(10, 42), 1);

        assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
    }

    @Test
    public void twoColumnsWithALargeWordBesideTheFirstTenLinesAreLaidOut() {
        // Listed column by column: sixteen lines on the left, the large word, sixteen on the right.
        List<OCRItem> lines = new ArrayList<>();
        for (int row = 0; row < 16; row++) {
            lines.add(line("left " + row, 20, 100 + row * 40, 220, 130 + row * 40));
        }
        lines.add(line("LARGE", 260, 100, 670, 490));
        for (int row = 0; row < 16; row++) {
            lines.add(line("right " + row, 690, 100 + row * 40, 890, 130 + row * 40));
        }
        OCRResult result = new OCRResult();
        result.items = lines.toArray(new OCRItem[0]);
        TextLayoutResult layout = new TextLayoutResult(result);
        layout.doLayout();

        assertTrue(layout.laidOut);
    }
}
