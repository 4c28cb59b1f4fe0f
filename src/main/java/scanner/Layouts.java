package scanner;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Layouts {
    public static final int itemAddPage = com.coloros.ocrscanner.R.layout.item_add_page;
    public static final int itemPicturePreview = com.coloros.ocrscanner.R.layout.item_picture_preview;
}
