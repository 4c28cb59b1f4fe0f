package pdf.cache;

import cos.PdfDictionary;
import pdfmodel.DictionaryProvider;

public class KeyedDictionaryWrapper implements DictionaryProvider {
    /**
     * Stored but not consulted by getDictionary, which returns only the dictionary.
     */
    private final PageResources resources;
    private final PdfDictionary dictionary;

    public KeyedDictionaryWrapper(PageResources resources, PdfDictionary dictionary) {
        this.resources = resources;
        this.dictionary = dictionary;
    }

    @Override
    public PdfDictionary getDictionary() {
        return dictionary;
    }
}
