package panel;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class PanelIds {
    public static final int contentRoot = com.coloros.ocrscanner.R.id.contentRoot;
}
