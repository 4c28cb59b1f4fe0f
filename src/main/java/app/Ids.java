package app;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Ids {
    public static final int iv_icon = com.coloros.ocrscanner.R.id.iv_icon;
    public static final int iv_thumbnail = com.coloros.ocrscanner.R.id.iv_thumbnail;
    public static final int tv_index = com.coloros.ocrscanner.R.id.tv_index;
}
