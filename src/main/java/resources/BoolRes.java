package resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class BoolRes {
    public static final int LIGHT_NAVIGATION_BAR = com.coloros.ocrscanner.R.bool.LIGHT_NAVIGATION_BAR;
    public static final int LIGHT_STATUS_BAR = com.coloros.ocrscanner.R.bool.LIGHT_STATUS_BAR;
}
