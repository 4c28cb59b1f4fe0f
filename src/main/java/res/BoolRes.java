package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class BoolRes {
    public static final int light_navigation_bar = com.coloros.ocrscanner.R.bool.light_navigation_bar;
    public static final int light_status_bar = com.coloros.ocrscanner.R.bool.light_status_bar;
}
