/*
 * Adapts a COSDictionary to PDFBox's COSObjectable interface while also holding a PDResources
 * instance from construction; getCOSObject returns the dictionary reference unchanged.
 */
package pdf.cache;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;
import com.tom_roush.pdfbox.pdmodel.PDResources;

public class KeyedDictionaryWrapper implements COSObjectable {
    /**
     * Stored but not consulted by getCOSObject, which returns only the dictionary.
     */
    private final PDResources resources;
    private final COSDictionary dictionary;

    public KeyedDictionaryWrapper(PDResources resources, COSDictionary dictionary) {
        this.resources = resources;
        this.dictionary = dictionary;
    }

    @Override
    public COSDictionary getCOSObject() {
        return dictionary;
    }
}
