package documentres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class ViewIdResources {
    public static final int fragmentContainer = com.coloros.ocrscanner.R.id.fragmentContainer;
}
