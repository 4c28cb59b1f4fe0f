package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ResIds {
    public static final int CONTENT_LAYOUT = com.coloros.ocrscanner.R.layout.content_layout;
    public static final int EMPTY_VIEW_LAYOUT = com.coloros.ocrscanner.R.layout.empty_view_layout;
    public static final int f_document_multi_pager_restore = com.coloros.ocrscanner.R.layout.f_document_multi_pager_restore;
    public static final int choose_a_photo_error = com.coloros.ocrscanner.R.string.choose_a_photo_error;
    public static final int choose_photos = com.coloros.ocrscanner.R.string.choose_photos;
    public static final int network_no = com.coloros.ocrscanner.R.string.network_no;
}
