package pdf.cache;

import cos.PdfDictionary;
import pdfmodel.DictionaryProvider;

/**
 * Returns exactly the dictionary given at construction; null is kept as is.
 */
public class DictionaryWrapper implements DictionaryProvider {
    private final PdfDictionary dictionary;

    public DictionaryWrapper(PdfDictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public PdfDictionary getDictionary() {
        return dictionary;
    }
}
