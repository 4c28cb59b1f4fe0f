package commonres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ColorResources {
    public static final int headerBackground = com.coloros.ocrscanner.R.color.headerBackground;
    public static final int titleText = com.coloros.ocrscanner.R.color.titleText;
}
