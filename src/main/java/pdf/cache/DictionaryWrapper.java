/*
 * Adapts a COSDictionary to PDFBox's COSObjectable interface; getCOSObject returns the dictionary
 * passed to the constructor.
 */
package pdf.cache;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;

public class DictionaryWrapper implements COSObjectable {
    private final COSDictionary dictionary;

    public DictionaryWrapper(COSDictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public COSDictionary getCOSObject() {
        return dictionary;
    }
}
