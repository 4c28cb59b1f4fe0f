package com.oplus.docscanner.app.res;

/**
 * Resource ids under the names that the document code uses; each names a resource of the app's res/.
 */
public final class DimenResources {
    public static final int DOC_PREVIEW_SIZE = com.coloros.ocrscanner.R.dimen.doc_preview_size;
}
