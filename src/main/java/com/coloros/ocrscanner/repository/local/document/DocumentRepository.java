package com.coloros.ocrscanner.repository.local.document;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /** The pages being scanned, under the name the page editors use. */
    public List<DocumentPicModel> getTempPics() {
        return getPictures();
    }

    /** The pages the user chose for the document, safe to read while they change. */
    public synchronized CopyOnWriteArrayList<DocumentPicModel> getSelectedList() {
        return new CopyOnWriteArrayList<>(mPictures);
    }

    /** The page whose picture is at the path, or null. */
    public synchronized DocumentPicModel getTempPic(String path) {
        for (DocumentPicModel picture : mPictures) {
            if (path != null && path.equals(picture.getPath())) {
                return picture;
            }
        }
        return null;
    }

    /** Ends the scanning session: every page is dropped. */
    public synchronized void clear() {
        mPictures.clear();
    }
}
