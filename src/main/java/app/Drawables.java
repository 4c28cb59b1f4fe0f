package app;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Drawables {
    public static final int ic_delete = com.coloros.ocrscanner.R.drawable.ic_delete;
    public static final int index_background = com.coloros.ocrscanner.R.drawable.index_background;
}
