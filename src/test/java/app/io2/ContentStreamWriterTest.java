package app.io2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSInteger;
import com.tom_roush.pdfbox.cos.COSName;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class ContentStreamWriterTest {
    @Test
    public void operandsEndWithASpaceOperatorsWithANewlineAndOtherTypesFail() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        COSDictionary d = new COSDictionary();
        d.setItem(COSName.W, COSInteger.get(2));
        ContentStreamWriter w = new ContentStreamWriter(out);
        w.writeLine(COSInteger.get(1), d, Operator.getOperator("Tf"));
        assertEquals("1 <</W 2 >> Tf\n\n", out.toString("US-ASCII"));
        assertThrows(java.io.IOException.class, () -> w.writeLine("x"));
    }
}
