package mainpage;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class MainPageViewIds {
    public static final int overlayContainer = com.coloros.ocrscanner.R.id.overlayContainer;
}
