package mainpageres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class MainPageIds {
    public static final int mainContainer = com.coloros.ocrscanner.R.id.mainContainer;
    public static final int rootLayout = com.coloros.ocrscanner.R.id.rootLayout;
    public static final int toolContainer = com.coloros.ocrscanner.R.id.toolContainer;
}
