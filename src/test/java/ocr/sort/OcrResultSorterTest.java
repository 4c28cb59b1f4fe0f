package ocr.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.oplus.aiunit.core.base.a_2;
import com.oplus.rensalia.ocr.result.OCRResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ocr.wrapper.OcrResultWrapper;

@RunWith(RobolectricTestRunner.class)
public class OcrResultSorterTest {

    private static String box(int left, int top, int right, int bottom) {
        return "[{\"x\":" + left + ",\"y\":" + top + "},{\"x\":" + right + ",\"y\":" + top + "},{\"x\":" + right
                + ",\"y\":" + bottom + "},{\"x\":" + left + ",\"y\":" + bottom + "}]";
    }

    private static String item(String text, int id, int paragraph, String rect, String paragraphRect) {
        String json = "{\"text\":\"" + text + "\",\"angle\":0,\"item_id\":" + id + ",\"rect\":" + rect;
        if (paragraphRect != null) {
            json += ",\"paragraph_no\":" + paragraph + ",\"paragraph_polygon\":" + paragraphRect;
        }
        return json + "}";
    }

    /** The detector's answer as the OCR output slot hands it on. */
    private static OCRResult recognised(String... items) {
        OcrResultWrapper slot = new OcrResultWrapper(new a_2(RuntimeEnvironment.getApplication()));
        slot.setJsonResult("{\"angle\":0,\"items\":[" + String.join(",", items) + "]}");
        return slot.getResult();
    }

    @Test
    public void itemsComeInReadingOrderParagraphByParagraph() {
        String top = box(10, 10, 300, 40);
        String bottom = box(10, 100, 300, 130);
        OCRResult result = recognised(
                item("below", 0, 0, box(10, 100, 110, 130), bottom),
                item("world", 1, 1, box(160, 10, 260, 40), top),
                item("hello", 2, 1, box(10, 10, 110, 40), top));
        List<String> told = new ArrayList<>();
        OnSortListener listener = (paragraphs, sorted, sortedResult) -> {
            for (OcrItemWrapper wrapper : sorted) {
                told.add(wrapper.getOcrItem().text + "@" + wrapper.getSortKey());
            }
        };

        OCRResult sorted = OcrResultSorter.sortOcrResultAuto(result, listener);

        assertEquals(3, sorted.items.length);
        assertEquals("hello", sorted.items[0].text);
        assertEquals("world", sorted.items[1].text);
        assertEquals("below", sorted.items[2].text);
        assertEquals(2, sorted.items[2].itemId);
        assertEquals(List.of("hello@1001", "world@1002", "below@2001"), told);
    }

    @Test
    public void itemWithoutParagraphLeavesTheResultAsRecognised() {
        OCRResult result = recognised(
                item("world", 0, 0, box(160, 10, 260, 40), box(10, 10, 300, 40)),
                item("hello", 1, 0, box(10, 10, 110, 40), null));
        List<String> told = new ArrayList<>();

        OCRResult sorted = OcrResultSorter.sortOcrResultAuto(result, (p, s, r) -> told.add("sorted"));

        assertSame(result, sorted);
        assertEquals("world", sorted.items[0].text);
        assertEquals(0, told.size());
    }

    @Test
    public void aTableWithACellSpanningTwoRowsIsSorted() {
        // Seventeen rows of a left and a right cell, read row by row; a middle cell spans rows 9 and 10.
        List<String> cells = new ArrayList<>();
        String table = box(20, 100, 800, 770);
        for (int row = 0; row < 17; row++) {
            cells.add(item("left " + row, cells.size(), 0, box(20, 100 + row * 40, 220, 130 + row * 40), table));
            if (row == 9) {
                cells.add(item("middle", cells.size(), 0, box(230, 460, 590, 530), table));
            }
            cells.add(item("right " + row, cells.size(), 0, box(600, 100 + row * 40, 800, 130 + row * 40), table));
        }

        OCRResult sorted = OcrResultSorter.sortOcrResultAuto(recognised(cells.toArray(new String[0])), null);

        assertEquals(35, sorted.items.length);
        assertEquals("left 0", sorted.items[0].text);
    }
}
