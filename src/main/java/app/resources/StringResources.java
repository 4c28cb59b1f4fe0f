package app.resources;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class StringResources {
    public static final int deleteItemDescription = com.coloros.ocrscanner.R.string.deleteItemDescription;
}
