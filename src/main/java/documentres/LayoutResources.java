package documentres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class LayoutResources {
    public static final int documentEditScale = com.coloros.ocrscanner.R.layout.document_edit_scale;
}
