package document;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Layouts {
    public static final int document_edit_scale_picture = com.coloros.ocrscanner.R.layout.document_edit_scale_picture;
}
