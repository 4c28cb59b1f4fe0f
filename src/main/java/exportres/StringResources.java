package exportres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringResources {
    public static final int export_tab_title = com.coloros.ocrscanner.R.string.export_tab_title;
    public static final int share_as_pdf = com.coloros.ocrscanner.R.string.share_as_pdf;
    public static final int share_as_pdf_desc = com.coloros.ocrscanner.R.string.share_as_pdf_desc;
}
