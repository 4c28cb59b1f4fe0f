package com.coloros.ocrscanner.repository.local.document;

import java.util.ArrayList;
import java.util.List;

/** The pages of the document being scanned, shared by the older tree's document screens. */
public final class DocumentRepository {
    private static final DocumentRepository INSTANCE = new DocumentRepository();

    private final List<DocumentPicModel> mPictures = new ArrayList<>();

    private DocumentRepository() {
    }

    public static DocumentRepository getInstance() {
        return INSTANCE;
    }

    public synchronized List<DocumentPicModel> getPictures() {
        return new ArrayList<>(mPictures);
    }

    public synchronized void setPictures(List<DocumentPicModel> pictures) {
        mPictures.clear();
        mPictures.addAll(pictures);
    }

    /** Ends the scanning session: every page is dropped. */
    public synchronized void clear() {
        mPictures.clear();
    }
}
