package I4;

/**
 * String ids of the document scan sub-page, under the names that its caller uses.
 */
public final class StringResources {
    public static final int title = com.coloros.ocrscanner.R.string.document_scan_title;
    public static final int tips = com.coloros.ocrscanner.R.string.document_scan_tips;
}
