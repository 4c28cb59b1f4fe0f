package appres;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class IdRes {
    public static final int toolIcon = com.coloros.ocrscanner.R.id.toolIcon;
    public static final int toolName = com.coloros.ocrscanner.R.id.toolName;
}
