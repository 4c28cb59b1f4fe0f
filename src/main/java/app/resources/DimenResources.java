package app.resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DimenResources {
    public static final int placeholderWidth = com.coloros.ocrscanner.R.dimen.placeholderWidth;
    public static final int popupCornerRadius = com.coloros.ocrscanner.R.dimen.popupCornerRadius;
    public static final int popupMenuWidth = com.coloros.ocrscanner.R.dimen.popupMenuWidth;
}
