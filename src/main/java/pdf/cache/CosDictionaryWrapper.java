/*
 * Presents a COSDictionary through PDFBox's COSObjectable interface, returning the same dictionary
 * reference it was constructed with.
 */
package pdf.cache;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;

public class CosDictionaryWrapper implements COSObjectable {
    private final COSDictionary dictionary;

    public CosDictionaryWrapper(COSDictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public COSDictionary getCOSObject() {
        return dictionary;
    }
}
