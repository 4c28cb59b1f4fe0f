package res;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class Styles {
    public static final int dialogTheme = com.coloros.ocrscanner.R.style.dialogTheme;
}
