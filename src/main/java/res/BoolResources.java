package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class BoolResources {
    public static final int lightNavigationBar = com.coloros.ocrscanner.R.bool.lightNavigationBar;
}
