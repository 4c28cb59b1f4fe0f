package pdf.cache;

import cos.PdfDictionary;
import pdfmodel.DictionaryProvider;

/**
 * Returns exactly the dictionary given at construction, including null.
 */
public class CosDictionaryWrapper implements DictionaryProvider {
    private final PdfDictionary dictionary;

    public CosDictionaryWrapper(PdfDictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public PdfDictionary getDictionary() {
        return dictionary;
    }
}
