package drawables;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DrawableResources {
    public static final int L = com.coloros.ocrscanner.R.drawable.l;
    public static final int M = com.coloros.ocrscanner.R.drawable.m;
    public static final int a = com.coloros.ocrscanner.R.drawable.a;
    public static final int ic_dialog_document_install = com.coloros.ocrscanner.R.drawable.ic_dialog_document_install;
}
