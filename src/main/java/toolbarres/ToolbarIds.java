package toolbarres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ToolbarIds {
    public static final int toolbar = com.coloros.ocrscanner.R.id.toolbar;
}
