package commonres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class DrawableResources {
    public static final int navigationBack = com.coloros.ocrscanner.R.drawable.navigation_back;
}
