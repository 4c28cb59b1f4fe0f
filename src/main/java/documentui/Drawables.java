package documentui;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Drawables {
    public static final int ic_navigation_back = com.coloros.ocrscanner.R.drawable.ic_navigation_back;
}
