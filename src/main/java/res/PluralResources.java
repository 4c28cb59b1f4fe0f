package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PluralResources {
    public static final int PLURAL_PAGES_DETAIL = com.coloros.ocrscanner.R.plurals.PLURAL_PAGES_DETAIL;
    public static final int deleteImagesTitle = com.coloros.ocrscanner.R.plurals.deleteImagesTitle;
    public static final int doc_dialog_export_long_image_msg = com.coloros.ocrscanner.R.plurals.doc_dialog_export_long_image_msg;
    public static final int saved_picture_count = com.coloros.ocrscanner.R.plurals.saved_picture_count;
    public static final int selectedCount = com.coloros.ocrscanner.R.plurals.selectedCount;
}
