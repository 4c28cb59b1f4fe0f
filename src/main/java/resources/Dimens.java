package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Dimens {
    public static final int detectCornerRadius = com.coloros.ocrscanner.R.dimen.detectCornerRadius;
    public static final int detectStrokeWidth = com.coloros.ocrscanner.R.dimen.detectStrokeWidth;
}
