package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ViewIds {
    public static final int okButton = com.coloros.ocrscanner.R.id.okButton;
    public static final int resetButton = com.coloros.ocrscanner.R.id.resetButton;
    public static final int shutImage = com.coloros.ocrscanner.R.id.shutImage;
}
