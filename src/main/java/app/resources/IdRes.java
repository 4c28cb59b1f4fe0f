package app.resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdRes {
    public static final int deleteItemContainer = com.coloros.ocrscanner.R.id.deleteItemContainer;
}
